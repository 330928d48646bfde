/*
 * Builds a CSV export for one report period. The output starts with a shared header holding the
 * date range and the profile's personal data, followed by a settings table and a measurement table
 * for each active module. The constructor takes the settings from a SettingsPack and creates a
 * creator for each active module. start then formats the profile fields, lets each creator load
 * its labels and events for the period, and writes the header and every creator's tables to the
 * stream in that order. stop clears a flag that ends the loop over creators, and it stops each
 * creator so its row loop ends too.
 */
package com.melrato.vitadock.report.csv;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.ProfileUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.report.csv.individual.CardioCSVCreator;
import com.melrato.vitadock.report.csv.individual.EventCSVCreator;
import com.melrato.vitadock.report.csv.individual.GlucoCSVCreator;
import com.melrato.vitadock.report.csv.individual.TargetCSVCreator;
import com.melrato.vitadock.report.csv.individual.ThermoCSVCreator;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.report.model.SettingsPack;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CSVDocument {

    //-------------report init preferences settings------------

    private ProfileData mProfileData;
    private SettingsGeneral mSettingsGeneral;
    private SettingsCardio mSettingsCardio;
    private SettingsGluco mSettingsGluco;
    private SettingsTarget mSettingsTarget;
    private SettingsThermo mSettingsThermo;

    //----------------started common settings---------------------

    private boolean mCanWorking = true;

    /**
     * Filled once in the constructor in the order gluco, thermo, cardio, target, and that order is
     * also the order of the module tables in the output.
     */
    private List<EventCSVCreator> mEventCSVCreators;

    //--------------------------additional output stream params--------------------

    private OutputStream mOutStream;
    private Context mCtx;
    /**
     * Set by start and read by initProperties and by every creator's init, so start must assign it
     * before either of them runs.
     */
    EventsInMonth mMonthEvent;

    //---------------------------common params used in csv---------------------------

    //profile data params
    private String mGender;
    private String mNameStr;
    private String mSurnameStr;
    private String mName; //name and surname
    private String mDateOfBirth;
    private String mHeight;
    /**
     * mHeight and mHeightUnit stay null when no height was set, and CSVWriter turns a null field
     * into an empty cell.
     */
    private String mHeightUnit;

    private String mFrom;                //from date report formatted
    private String mTo;                  //to date report formatted


    //--------------csv report init preference settings------------

    public CSVDocument(SettingsPack settingsPack) {

        //init preferences data
        mProfileData = settingsPack.mProfileData;
        // mSettingsGeneral must be assigned before the createEventHtmlCreators call below, because
        // that method reads it for every module check.
        mSettingsGeneral = settingsPack.mSettingsGeneral;
        mSettingsCardio = settingsPack.mSettingsCardio;
        mSettingsGluco = settingsPack.mSettingsGluco;
        mSettingsTarget = settingsPack.mSettingsTarget;
        mSettingsThermo = settingsPack.mSettingsThermo;

        //init creators for the activated modules
        createEventHtmlCreators(mSettingsGeneral.getActiveModules());
    }


    //-------------common fields init methods------------------


    private void initProperties() {
        //name and surname to be added
        mNameStr = mProfileData.getName();
        mSurnameStr = mProfileData.getSurname();

        // Name and surname are joined by one space, and a null part becomes empty, so a profile
        // with neither gives a single space.
        mName = (mNameStr != null ? mNameStr : "") + " " + (mSurnameStr != null ? mSurnameStr : "");

        // Formatted with mCtx and mMonthEvent, so initProperties only works after start has stored
        // the context and the period.
        mFrom = Utils.formatDate(mMonthEvent.getIncludedStartTime(), mCtx);
        mTo = Utils.formatDate(mMonthEvent.getIncludedEndTime(), mCtx);

        // Left as an empty string rather than null when no birth date was recorded.
        mDateOfBirth = mProfileData.wasBirthDateSet() ? Utils.formatDate(mProfileData.getBirthDate(), mCtx) : "";

        // sex: 0 - male, 1 - female
        final int gender = mProfileData.getSex();
        // Any sex code other than 0 or 1 gives an empty gender cell.
        mGender = gender == 0 ? UtilsUI.getString(mCtx, R.string.personal_settings_male) :
                (gender == 1 ? UtilsUI.getString(mCtx, R.string.personal_settings_female) : "");

        if (mProfileData.wasHeightSet()) {
            final int heightUnit = mProfileData.getHeightUnit();
            // The stored centimetre height is converted to the chosen unit, so for unit 1 hValue
            // is the total height in inches.
            final double hValue = ProfileUtils.getHeightValueInUnit(mProfileData.getHeightInCm(), heightUnit);

            // Adding 0.5 before the truncating cast rounds non-negative values half up: 175.4
            // becomes 175 and 175.5 becomes 176.
            final int height = (int) (0.5 + hValue);

            // height unit: 0 - centimeters, 1 - inches
            if (heightUnit == 0) {

                final String formatPattern = mCtx.getResources().getString(R.string.common_cm_display_format);
                mHeight = String.format(formatPattern, height);

            } else if (heightUnit == 1) {
                final String ftInFormatPattern = mCtx.getResources().getString(R.string.common_ft_in_display_format);
                // The rounded total is split into whole feet (quotient) and leftover inches
                // (remainder), and both go into the ft/in format pattern.
                final int feets = height / ProfileUtils.INCHES_PER_FOOT;
                final int inches = height % ProfileUtils.INCHES_PER_FOOT;

                mHeight = String.format(ftInFormatPattern, feets, inches);
            }

            final Resources r = mCtx.getResources();
            // Any unit other than 0 gets the feet label, but mHeight is set only for units 0 and
            // 1, so another unit leaves an empty height cell next to a unit label.
            mHeightUnit = heightUnit == 0 ? r.getString(R.string.common_cm_unit)
                    : r.getString(R.string.common_ft_unit);
        }
    }

    private void createEventHtmlCreators(int[] modules) {
        // The array only sizes the list; which creators are added depends on isModuleActive for
        // each module type.
        mEventCSVCreators = new ArrayList<EventCSVCreator>(modules.length);

        // module ids: 0 - gluco, 5 - thermo, 4 - cardio, 3 - target
        if (mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO)) {
            mEventCSVCreators.add(new GlucoCSVCreator(mProfileData, mSettingsGluco));
        }
        if (mSettingsGeneral.isModuleActive(CommonConstants.TYPE_THERMO)) {
            mEventCSVCreators.add(new ThermoCSVCreator(mProfileData, mSettingsThermo));
        }
        if (mSettingsGeneral.isModuleActive(CommonConstants.TYPE_CARDIO)) {
            mEventCSVCreators.add(new CardioCSVCreator(mProfileData, mSettingsCardio));
        }
        if (mSettingsGeneral.isModuleActive(CommonConstants.TYPE_TARGET)) {
            mEventCSVCreators.add(new TargetCSVCreator(mProfileData, mSettingsTarget));
        }

    }

    public void start(final OutputStream outStream, Context ctx,
                      EventsInMonth event)
            throws IOException, PackageManager.NameNotFoundException, DataBaseException {
        Log.i(CommonConstants.DEBUG_LOG_TAG, "START CSV EXPORTING...");

        mCtx = ctx;
        mMonthEvent = event;
        mOutStream = outStream;

        // Order matters. The properties need the context and period that were just stored, and the
        // creators must be initialised before writing because init loads their titles and
        // captions. The header must also come before the module tables.
        initProperties();

        initCreators();

        wrtieCSVToOutputStream();

        Log.i(CommonConstants.DEBUG_LOG_TAG, "FINISHED CSV EXPORTING....");
    }

    private void initCreators() throws DataBaseException {
        // Each creator's init loads its localized labels and keeps the period's events. A
        // DataBaseException from any creator aborts start before anything has been written to the
        // stream.
        if (mEventCSVCreators != null) {
            for (EventCSVCreator creator : mEventCSVCreators) {
                creator.init(mCtx, mMonthEvent);
            }
        }
    }

    private void wrtieCSVToOutputStream() throws IOException, PackageManager.NameNotFoundException {
        // The header comes first, so every file opens with the period and the user block, and then
        // each creator appends its own section.
        writeHeader();
        writeIndividual(mCtx, mFrom, mName, mOutStream);
    }

    //---------------- common csv constructing methods -------------------

    private void writeHeader()
            throws IOException {

        // Title lines get their CRLF appended directly instead of going through CSVWriter, so they
        // are written unquoted as a single cell.
        final String title = UtilsUI.getString(mCtx, R.string.report_html_title) + "\r\n";

        final String fromColName = mCtx.getString(R.string.export_csv_From);
        final String toColName = mCtx.getString(R.string.export_csv_To);
        // Each writeRow call returns one semicolon-separated line ending in CRLF, here the From;To
        // captions followed by the two formatted dates on the next line.
        final String fromToColumnNamesStr = CSVWriter.writeRow(new String[]{fromColName, toColName});

        final String fromToVals = CSVWriter.writeRow(new String[]{mFrom, mTo});

        final String tableUserTitle = mCtx.getString(R.string.export_csv_User) + "\r\n";

        final String firstNameColName = mCtx.getString(R.string.export_csv_FirstName);
        final String lastNameColName = mCtx.getString(R.string.export_csv_LastName);
        final String dateOfBirthColName = mCtx.getString(R.string.export_csv_DateofBirth);
        final String genderColname = mCtx.getString(R.string.export_csv_Gender);
        final String heightColName = mCtx.getString(R.string.export_csv_Height);
        final String heightUnitColName = mCtx.getString(R.string.export_csv_HeightUnit);
        final String userColumnNames = CSVWriter.writeRow(
                new String[]{firstNameColName, lastNameColName,
                        dateOfBirthColName, genderColname, heightColName,
                        heightUnitColName});

        // The values follow the same order as the six column names above, and null entries such as
        // an unset height become empty cells.
        final String userVals = CSVWriter.writeRow(
                new String[]{mNameStr, mSurnameStr, mDateOfBirth, mGender, mHeight, mHeightUnit});

        // The trailing CRLF leaves a blank line between the user block and the first module
        // section.
        final String fullHeader = title + fromToColumnNamesStr + fromToVals + tableUserTitle +
                userColumnNames + userVals + "\r\n";

        //write final header data to outputStream
        mOutStream.write(fullHeader.getBytes());


    }

    private void writeIndividual(Context context, String startDate, String name,
                                 OutputStream outStream)
            throws IOException {

        // Creators write in list order and the flag is tested before each one. After stop no
        // further module section starts, while a creator already writing halts at its own per-row
        // check.
        for (EventCSVCreator creator : mEventCSVCreators) {
            if (!mCanWorking) {
                break;
            }
            creator.writeTable(outStream);
        }
    }

    //------------CSV methods errors handlers and interruption---------

    /**
     * Stop of creation of CSV document
     */
    public void stop() {

        // The document flag is cleared first so writeIndividual will not begin another creator,
        // and then each creator's own flag is cleared to end its row loop.
        mCanWorking = false;

        if (mEventCSVCreators != null) {
            for (EventCSVCreator e : mEventCSVCreators) {
                e.stop();

                Utils.logAwa("STOP CSV CREATOR");

            }
        }

        Log.i(CommonConstants.DEBUG_LOG_TAG, "FINISHED CSV STOP");
    }

    /**
     * Returns false once stop has been called, and nothing in this class sets the flag back to
     * true.
     */
    public boolean canWorking() {
        return mCanWorking;
    }
}
