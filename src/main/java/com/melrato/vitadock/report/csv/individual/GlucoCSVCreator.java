/*
 * Writes a glucose export as CSV. init loads the shared captions, the title and a numbered legend
 * of therapy forms from the database. getCaptionRow gives a ten-column header, and writeDataRows
 * turns each event into a ten-column row. getSettingsTable adds a block with the settings and the
 * legend. The legend map is shared state: data rows put only its number in the medication type
 * column, and the settings block lists the labels in the same order so a reader can map each
 * number back to its label. init must run before the other methods, since the labels, context and
 * map are set there.
 */
package com.melrato.vitadock.report.csv.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CarboHelper;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.report.csv.CSVWriter;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GlucoCSVCreator extends EventCSVCreator  {

    /**
     * Source of the display unit, the target range and the food unit for the settings block.
     */
    private SettingsGluco mSettingsGluco;
    private String mMedicationUnitsCaptionLabel, mMedicationTypeCaptionLabel, mBeforeMealCaptionLabel;
    /**
     * Maps each therapy form label to its legend number as a string. Insertion order is kept so
     * the header and value rows of the settings block line up. Null when the dictionary has no
     * forms.
     */
    private HashMap<String, String> mFormsOfTherapyMapNumericLegendCsv;


    public GlucoCSVCreator(ProfileData profileData,SettingsGluco settingsGluco){
        super(profileData);
        mSettingsGluco = settingsGluco;
    }


    @Override
    public void init(Context ctx,EventsInMonth monthEvents) throws DataBaseException {
        // Runs the parent setup first, because the lines below read mCtx, which this class never
        // sets.
        super.init(ctx,monthEvents);
        mTitle = UtilsUI.getString(mCtx,R.string.report_html_gluco_Results);

        mFormsOfTherapyMapNumericLegendCsv = prepareFormsOfTherapyMapWithNumericalLegend();

        mBeforeMealCaptionLabel =  UtilsUI.getString(mCtx,R.string.report_html_Before_meal);
        mMedicationUnitsCaptionLabel =  UtilsUI.getString(mCtx,R.string.export_csv_Medication_Units);
        mMedicationTypeCaptionLabel =  UtilsUI.getString(mCtx,R.string.export_csv_Medication_Type);
    }

    /**
     * Numbers the therapy forms in dictionary order, starting at 1 and counting only non-empty
     * labels, so ["Pen", "", "Pump"] gives Pen=1 and Pump=2. An empty list yields null rather than
     * an empty map. A repeated label keeps its first position but takes the later number, so
     * ["A","B","A"] gives A=3 and B=2.
     */
    public static HashMap<String, String> prepareFormsOfTherapyMapWithNumericalLegend() throws DataBaseException {
        final HashMap<String, String> formsOfTherapyMap;

        List<String> list = MainDBManager.getInstance().getAllInsulineFormsFromDictionary();
        if(list!=null && list.size() >0){
            formsOfTherapyMap = new LinkedHashMap<String, String>();
        }
        else {
            formsOfTherapyMap = null;
        }


        int i=0;
        for(String otherTherapyLabel : list){
            if(otherTherapyLabel!=null && otherTherapyLabel.length()>0){
                formsOfTherapyMap.put(otherTherapyLabel,""+(++i));
            }
        }
        return formsOfTherapyMap;
    }

    @Override
    protected String getCaptionRow() {
        // Ten columns. The rows built in getGlucoRow, getInsulinRow and getCarboRow must use the
        // same order and count.
        String[] values = {mDateCaptionLabel, mTimeCaptionLabel,mResultCaptionLabel,mBeforeMealCaptionLabel,mMealsLabel,mMedicationUnitsCaptionLabel,mMedicationTypeCaptionLabel,mActivityLabel, mMoodLabel, mCommentsCaptionLabel};
        return CSVWriter.writeRow(values);
    }

    @Override
    public void writeDataRows(OutputStream outstream) throws IOException {
        // Rows are picked by each event's own type. An event whose type matches none of the cases
        // writes nothing.
        List<EventData> glucoList = mMonthEvents.getList(CommonConstants.TYPE_GLUCO);
        EventData ed;

        // Checking mCanWorking before each event lets a cleared flag stop the export between rows.
        for (Iterator<EventData> it = glucoList.iterator(); it.hasNext() && mCanWorking; ) {
            ed = it.next();


            switch (ed.getType()) {
                case CommonConstants.TYPE_GLUCO: {
                    // getBytes encodes with the platform default charset.
                    outstream.write(getGlucoRow(ed).getBytes());
                    break;
                }
                case CommonConstants.TYPE_INSULIN: {
                    outstream.write(getInsulinRow(ed).getBytes());
                    break;
                }
                case CommonConstants.TYPE_CARBO: {
                    outstream.write(getCarboRow(ed).getBytes());
                    break;
                }

            }

        }

    }

    private String getGlucoRow(EventData ed) {

        // Only the first element, the value text, goes into the row.
        String[] glucoValueUnit = GlucoDataHelper.getGlucoValueInSettingsUnit(mCtx, (GlucoData) ed.getMeasurment());
        String glucoValueStr = glucoValueUnit[0];
        long datetime = ed.getDate();
        String date = Utils.formatDate(datetime, mCtx);
        String time = Utils.formatTime(datetime, mCtx);
        CommentData commentData = ed.getComment();


        // Glucose rows leave the meal column and both medication columns empty. The meal-time
        // column is filled from the comment.
        String[] values = {date, time, glucoValueStr,getFoodTime(commentData.getFoodTime()),"","","",getActivity(commentData.getActivity()), getMood(commentData.getMood()), commentData.getText()};
        return CSVWriter.writeRow(values);
    }

    private String getInsulinRow(EventData ed) {

        InsulinData insulinData = (InsulinData) ed.getMeasurment();
        String insulinValueStr = GlucoDataHelper.getInsulinValue(insulinData.getValue());
        // Holds the legend number, or null when the chosen form is not in the map; the null is
        // written as an empty cell below.
        String formsOfTherapy = mFormsOfTherapyMapNumericLegendCsv.get(insulinData.getChosenFormOfTherapy());

        long datetime = ed.getDate();
        String date = Utils.formatDate(datetime, mCtx);
        String time = Utils.formatTime(datetime, mCtx);


        // Only the medication units and type columns carry data.
        String[] values = {date, time,"","", "",insulinValueStr,formsOfTherapy==null?"":formsOfTherapy, "","", ""};
        return CSVWriter.writeRow(values);
    }

    private String getCarboRow(EventData ed) {

        String[] foodValueUnit = GlucoDataHelper.getFoodValueInSettingsUnit(mCtx, (CarboData) ed.getMeasurment());

        String foodValueStr = foodValueUnit[0];
        long datetime = ed.getDate();
        String date = Utils.formatDate(datetime, mCtx);
        String time = Utils.formatTime(datetime, mCtx);


        // The food amount goes in the meals column, and the rest stays empty.
        String[] values = {date, time,"","",foodValueStr,"","", "","", ""};
        return  CSVWriter.writeRow(values);
    }


    @Override
    public String getSettingsTable() {
        return getGlucoSettings();
    }

    /**
     * Builds a title line, a header row and a value row. The first four columns are unit, target
     * min, target max and food unit. After them comes one column per legend entry, headed by the
     * medication prefix with the number and holding the label. For example, {Pen=1, Pump=2} gives
     * the headers …,prefix 1,prefix 2 and the values …,Pen,Pump.
     */
    public String getGlucoSettings() {
        int unit = mSettingsGluco.getUnit();
        String unitStr = mCtx.getString(GlucoDataHelper.getGlucoUnitTextID(unit));

        // The targets are converted with the same unit used for the unit caption, and only the
        // first element is kept.
        String minTargetVal = GlucoDataHelper.getGlucoValueInUnit(mCtx, mSettingsGluco.getUnit(), mSettingsGluco.getMinTargetValue())[0];
        String maxTargetVal = GlucoDataHelper.getGlucoValueInUnit(mCtx, mSettingsGluco.getUnit(), mSettingsGluco.getMaxTargetValue())[0];


        StringBuilder sb = new StringBuilder();
        sb.append(UtilsUI.getString(mCtx,R.string.report_html_gluco_GlucoDock_Settings) + "\r\n");


        List<String> columnsHeaderList = new LinkedList<String>();
        columnsHeaderList.add(UtilsUI.getString(mCtx,R.string.report_html_Unit));
        columnsHeaderList.add(mTargetMinLabel);
        columnsHeaderList.add(mTargetMaxLabel);

        // food unit header
        columnsHeaderList.add(UtilsUI.getString(mCtx,R.string.export_csv_Food_unit));


        // With no therapy forms the map is null, and the block has just the four fixed columns.
        if(mFormsOfTherapyMapNumericLegendCsv!=null){
            for(Map.Entry<String,String> entry : mFormsOfTherapyMapNumericLegendCsv.entrySet()){
                String medicationUnitLabel = mCtx.getString(R.string.export_csv_Medication_Prefix,entry.getValue());
                columnsHeaderList.add(medicationUnitLabel);
            }
        }

        String[] gluscoColumns = new String[columnsHeaderList.size()];
        String[] columnsHeaderRow = columnsHeaderList.toArray(gluscoColumns);
        sb.append(CSVWriter.writeRow(columnsHeaderRow));


        // row with the settings values
        List<String> columnsValueList = new LinkedList<String>();
        columnsValueList.add(unitStr);
        columnsValueList.add(minTargetVal);
        columnsValueList.add(maxTargetVal);

        columnsValueList.add(UtilsUI.getString(mCtx,CarboHelper.getUnitTextID(mSettingsGluco.getFoodUnit())));


        // Iterating the same map in the same order keeps each label under the header that carries
        // its number.
        if(mFormsOfTherapyMapNumericLegendCsv!=null){
            for(Map.Entry<String,String> entry : mFormsOfTherapyMapNumericLegendCsv.entrySet()){
                columnsValueList.add(entry.getKey());
            }
        }

        String[] glucoValues = new String[columnsValueList.size()];
        String[] columnsValueRow = columnsValueList.toArray(glucoValues);
        sb.append(CSVWriter.writeRow(columnsValueRow));


        return sb.toString();
    }



}
