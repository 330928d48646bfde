/*
 * Writes the blood-pressure section of the CSV export. The section has a settings block with the
 * systolic, diastolic and pulse target ranges, the section title, an eight-column caption row, and
 * one row per cardio event. Each event row holds the date, time, formatted values, activity, mood
 * and comment. The class extends EventCSVCreator, adds its own captions in init after the shared
 * ones, and supplies the three pieces that writeTable assembles.
 */
package com.melrato.vitadock.report.csv.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.report.csv.CSVWriter;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CardioCSVCreator extends EventCSVCreator {

    private SettingsCardio mSettingsCardio;

    //data fields to export
    private String mSysLabelCaption;
    private String mDiaLabelCaption;
    private String mPulseLabelCaption;

    public CardioCSVCreator(ProfileData profileData, SettingsCardio settings) {
        super(profileData);
        mSettingsCardio = settings;
    }

    @Override
    public void init(Context ctx, EventsInMonth monthEvents)
            throws DataBaseException {
        // super.init must run first, because it stores mCtx and loads the shared date, time, mood,
        // activity and comment captions that getCaptionRow uses.
        super.init(ctx, monthEvents);

        // mTitle must be set here, because writeTable writes it directly.
        mTitle =
                UtilsUI.getString(mCtx, R.string.report_html_cardio_individual_title);

        mSysLabelCaption = UtilsUI.getString(mCtx, R.string.cardio_sys_label);
        mDiaLabelCaption = UtilsUI.getString(mCtx, R.string.cardio_dia_label);
        mPulseLabelCaption =
                UtilsUI.getString(mCtx, R.string.cardio_Pulse_label);
    }

    @Override
    public String getCaptionRow() {
        // These eight columns must stay in the same order as rowStrings in writeDataRows, or
        // values will land under the wrong heading.
        final String[] row = new String[]{
                mDateCaptionLabel,
                mTimeCaptionLabel,
                mSysLabelCaption,
                mDiaLabelCaption,
                mPulseLabelCaption,
                mActivityLabel,
                mMoodLabel,
                mCommentsCaptionLabel
        };

        return CSVWriter.writeRow(row);
    }

    @Override
    public void writeDataRows(OutputStream outputStream) throws IOException {
        // 4 - cardio module events
        final List<EventData> events = mMonthEvents.getList(CommonConstants.TYPE_CARDIO);

        // Each event in the cardio list becomes one CSV row written straight to the stream, and
        // the cast below relies on every measurement in this list being CardioData.
        for (EventData data : events) {

            // Checked before each row, so after stop the row already written stays in the stream
            // and the remaining events are skipped.
            if (!mCanWorking) break;

            final CardioData cd = (CardioData) data.getMeasurment();

            final double sysValue = cd.getSysValue();
            // Systolic and diastolic values share the blood-pressure digit count, while pulse uses
            // its own.
            final String sysStr =
                    Utils.getFormattedValue(sysValue,
                            CardioUtils.getBloodPressureFractionDigits());

            final double diaValue = cd.getDiaValue();
            final String diaStr =
                    Utils.getFormattedValue(diaValue,
                            CardioUtils.getBloodPressureFractionDigits());

            // Stays an empty string when the measurement has no pulse, which leaves that cell
            // empty.
            String pulseStr = "";
            if (cd.isPulseValueSet()) {
                final double pulseValue = cd.getPulseValue();
                pulseStr = Utils.getFormattedValue(pulseValue,
                        CardioUtils.getPulseFractionDigits());
            }

            // One timestamp feeds both the date column and the time column.
            final long dateL = data.getDate();

            final String date = Utils.formatDate(dateL, mCtx);
            final String time = Utils.formatTime(dateL, mCtx);

            final CommentData commentData = data.getComment();

            // Activity and mood codes outside the known cases come back as empty strings, and a
            // null comment text becomes an empty cell.
            final String[] rowStrings = new String[]{
                    date,
                    time,
                    sysStr,
                    diaStr,
                    pulseStr,
                    getActivity(commentData.getActivity()),
                    getMood(commentData.getMood()),
                    commentData.getText()
            };

            final String row = CSVWriter.writeRow(rowStrings);

            // getBytes encodes the row with the platform default charset, as every write in this
            // export does.
            outputStream.write(row.getBytes());

            // Counts the rows actually written. It is never reset in the shown code, so it keeps
            // accumulating if writeDataRows runs more than once.
            mTotalCountEvents++;
        }
    }

    @Override
    public String getSettingsTable() {
        // Each target bound is formatted with the same digit counts as the event rows, so the
        // settings and the data show the same precision.
        final String minValSys = Utils.getFormattedValue(
                mSettingsCardio.getMinSysValue(),
                CardioUtils.getBloodPressureFractionDigits());
        final String maxValSys =
                Utils.getFormattedValue(
                        mSettingsCardio.getMaxSysValue(),
                        CardioUtils.getBloodPressureFractionDigits());
        final String minValDia =
                Utils.getFormattedValue(
                        mSettingsCardio.getMinDiaValue(),
                        CardioUtils.getBloodPressureFractionDigits());
        final String maxValDia =
                Utils.getFormattedValue(
                        mSettingsCardio.getMaxDiaValue(),
                        CardioUtils.getBloodPressureFractionDigits());
        final String minValPul =
                Utils.getFormattedValue(
                        mSettingsCardio.getMinPulseValue(),
                        CardioUtils.getPulseFractionDigits());
        final String maxValPul =
                Utils.getFormattedValue(
                        mSettingsCardio.getMaxPulseValue(),
                        CardioUtils.getPulseFractionDigits());

        // The block is a title line, a caption row and one value row. The value row ends in CRLF,
        // so the newline that writeTable adds next leaves a blank line before the event table.
        final String title =
                UtilsUI.getString(mCtx, R.string.report_html_cardio_settings_title) + "\r\n";

        final String caption = CSVWriter.writeRow(new String[]{
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_SYS_min),
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_SYS_max),
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_DIA_min),
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_DIA_max),
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_Pulse_min),
                UtilsUI.getString(mCtx, R.string.export_csv_cardio_TargetRange_Pulse_max)
        });

        final String row = CSVWriter.writeRow(new String[]{
                minValSys, maxValSys, minValDia,
                maxValDia, minValPul, maxValPul
        });

        return title + caption + row;
    }
}
