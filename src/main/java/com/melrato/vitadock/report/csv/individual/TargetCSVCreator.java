/*
 * Writes a body-composition export as CSV, one nine-column row per target event. After the date
 * and time, each row holds weight, BMI, body fat, muscle mass, bone mass, body water and energy
 * requirement. init reads the unit once into mUnit and, for unit 2, loads the stone and pound
 * labels. writeDataRows and getSettingsTable branch on mUnit to choose either a two-part stone and
 * pound text or a single formatted value. Zero or negative optional measurements become empty
 * cells, while weight and BMI are always written. init must run before the row and settings
 * methods.
 */
package com.melrato.vitadock.report.csv.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.report.csv.CSVWriter;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class TargetCSVCreator extends EventCSVCreator  {
    /**
     * Unit code copied from the settings in init. The value 2 selects the stone and pound layout
     * everywhere in this class.
     */
    protected int mUnit;
    /**
     * The stone and pound labels are assigned only when mUnit is 2, and they are read only in the
     * unit-2 branches.
     */
    protected String mStLabel, mLbLabel, mWeightLabelCaption, mBmiLabelCaption,
            mBodyFatLabelCaption,mBodyWaterLabelCaption,mMuslceMassLabelCaption,mBoneMassLabelCaption,mKcalLabelCaption;
    protected SettingsTarget mSettingsTarget;

    public TargetCSVCreator(ProfileData profileData,SettingsTarget settingsTarget){
        super(profileData);
        mSettingsTarget = settingsTarget;
    }


    @Override
    public void init(Context ctx,EventsInMonth monthEvents) throws DataBaseException {
        super.init(ctx,monthEvents);
        mTitle = UtilsUI.getString(mCtx,R.string.report_html_target_Results_Target);
        mUnit = mSettingsTarget.getUnit();
        // unit 2: stones
        if(mUnit == 2){
            // Index 0 is the stone label and index 1 the pound label. They form the second and
            // fourth parts of every stones cell.
            String[] stLb = TargetHelper.getUnitStringInStones(mCtx);
            mStLabel = stLb[0];
            mLbLabel = stLb[1];
        }

        mWeightLabelCaption = UtilsUI.getString(mCtx,R.string.report_html_target_Weight);
        mBmiLabelCaption  =  UtilsUI.getString(mCtx,R.string.report_html_target_BMI);
        mBodyFatLabelCaption  = UtilsUI.getString(mCtx,R.string.report_html_target_Body_Fat);
        mBodyWaterLabelCaption  = UtilsUI.getString(mCtx,R.string.report_html_target_Body_Water);
        mBoneMassLabelCaption  = UtilsUI.getString(mCtx,R.string.report_html_target_Bone_Mass);
        mMuslceMassLabelCaption  = UtilsUI.getString(mCtx,R.string.report_html_target_Muscle_Mass);
        mKcalLabelCaption  = UtilsUI.getString(mCtx,R.string.report_html_target_Energy_Requirment);
    }

    @Override
    protected String getCaptionRow() {
        // Nine columns, each prefixed by the result caption. The percent sign is added only to the
        // three percentage measurements. The order must match the values array in writeDataRows.
        String[] values = {mDateCaptionLabel, mTimeCaptionLabel,mResultCaptionLabel+" "+mWeightLabelCaption,
                mResultCaptionLabel+" "+mBmiLabelCaption,
                mResultCaptionLabel+" "+mBodyFatLabelCaption+" %",
                mResultCaptionLabel+" "+mMuslceMassLabelCaption+" %",
                mResultCaptionLabel+" "+mBoneMassLabelCaption,
                mResultCaptionLabel+" "+mBodyWaterLabelCaption+" %",
                mResultCaptionLabel+" "+mKcalLabelCaption};
        return CSVWriter.writeRow(values);
    }

    @Override
    public void writeDataRows(OutputStream outstream) throws IOException {
        List<EventData> targetList = mMonthEvents.getList(CommonConstants.TYPE_TARGET);
        EventData ed;


        for (Iterator<EventData> it = targetList.iterator(); it.hasNext() && mCanWorking; ) {
            ed = it.next();

            // Every event in the target list is cast to TargetData. The kcal cell casts it again
            // from the event.
            TargetData td = (TargetData)ed.getMeasurment();

            String  boneMass;
            String  weight;

            if(mUnit == 2){
                weight = getWeightCellInStones(td);
                boneMass = getBoneMassCellInStones(td);
            }
            else{
                // Outside stones mode the weight gets the unit text appended after a space, while
                // bone mass below is written without it.
                weight = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx,td)+" "+ TargetHelper.getCurrentUnitTextFromSettings(mCtx);
                boneMass = getBoneMassCellNonStones(td);
            }
            // BMI is formatted even when it is zero, unlike the optional measurements.
            String  bmi = Utils.getFormattedValue(td.getBmi(), TargetUtils.getBMIFractionDigits());

            String  bodyFat = getBodyFatCell(td);

            String  bodyWater = getBodyWaterCell(td);

            String  muscleMass = getMuscleMassCell(td);

            String  kcal = getKcalCell(ed);


            long datetime = ed.getDate();
            String date = Utils.formatDate(datetime, mCtx);
            String time = Utils.formatTime(datetime, mCtx);

            String[] values = {date, time,weight,bmi,bodyFat,muscleMass,boneMass,
                    bodyWater,kcal};
            outstream.write(CSVWriter.writeRow(values).getBytes());
            // Counted after the row is written, so the total reflects the rows actually sent to
            // the stream.
            mTotalCountEvents++;
        }

    }

    private String getKcalCell(EventData ed){
        TargetData td = (TargetData)ed.getMeasurment();
        double kCal = td.getKcal();
        String valStr = "";
        // A zero or negative value means no value and gives an empty cell.
        if(kCal > 0d){
            valStr =  TargetHelper.getKcalFormattedString(kCal);
        }
        return valStr;
    }

    private String getBodyFatCell(TargetData td){
        double bodyFatPercentage = td.getBodyFatPercentage();
        return getPercentageCell(bodyFatPercentage,TargetUtils.getBodyFatPercentageValueFractionDigits());
    }


    private String getBodyWaterCell(TargetData td){
        return getPercentageCell(td.getBodyWaterPercentage(),TargetUtils.getBodyWaterPercentageValueFractionDigits());
    }

    private String getMuscleMassCell(TargetData td){
        return getPercentageCell(td.getMuscleWeightPercentage(),TargetUtils.getMuscleWeightPercentageValueFractionDigits());
    }


    /**
     * Shared by body fat, body water and muscle mass, each passing its own fraction-digit count.
     * Values at or below zero give an empty cell.
     */
    private String getPercentageCell(double percenageVal,int fractionDigits){
        String percentageStr = "";
        if(percenageVal > 0d ){
            percentageStr = Utils.getFormattedValue(percenageVal, fractionDigits);

        }
        return percentageStr;
    }


    private String getBoneMassCellNonStones(TargetData td){
        // Bone mass is read in the settings unit and is formatted only when it is positive.
        double bonesMass = td.getBonesWeightInUnits(mUnit);

        String boneMassStr = "";
        if( bonesMass > 0d ){
            boneMassStr = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx,bonesMass);
        }
        return boneMassStr;
    }


    private String getBoneMassCellInStones(TargetData td){
        String valBoneMass = "";
        double boneMass = td.getBonesWeightInUnits(mUnit) ;
        if(boneMass > 0d ){
            // The formatter returns the stone part at index 0 and the pound part at index 1. The
            // cell reads as stone value, stone label, pound value, pound label.
            String[] stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(boneMass);
            String boneSt = stLbWeight[0];
            String boneLb = stLbWeight[1];
            valBoneMass = String.format("%s %s %s %s", boneSt, mStLabel, boneLb, mLbLabel);
        }
        return valBoneMass;
    }


    private String getWeightCellInStones(TargetData td){
        // Unlike bone mass, weight is converted even when it is zero, so a zero weight still
        // produces a stones text.
        String[] stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(td.getWeightInUnits(mUnit));
        String weightSt = stLbWeight[0];
        String weightLb = stLbWeight[1];
        String valWeight = String.format("%s %s %s %s", weightSt, mStLabel, weightLb, mLbLabel);
        return valWeight;
    }

    @Override
    public String getSettingsTable(){
        // The aimed value stays empty unless TargetUtils reports it as set for the unit. When it
        // is set, unit 2 gets the same four-part stone and pound text as the data rows.
        double aimedValue = mSettingsTarget.getAimedValueInSettingsUnit();

        String aimedValueStr = "";
        if(TargetUtils.isWeightSet(aimedValue,mSettingsTarget.getUnit())){
            if(mUnit == 2 ){
                String[] stLbValues = TargetHelper.getFormattedValueInStonesFromLbs(aimedValue);
                String stAimedVal = stLbValues[0];
                String lbAimedVal = stLbValues[1];
                aimedValueStr = String.format("%s %s %s %s",stAimedVal,mStLabel,lbAimedVal,mLbLabel);
            }
            else{
                aimedValueStr = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx,aimedValue);
            }
        }
        String settingsTitle = UtilsUI.getString(mCtx,R.string.report_html_target_TargetDock_Settings) + "\r\n";
        // Two columns, unit and target value, and the value row follows the same order.
        String[] columnValues =  {UtilsUI.getString(mCtx,R.string.report_html_Unit),
                UtilsUI.getString(mCtx,R.string.export_csv_TargetValue)};

        String headerRow = CSVWriter.writeRow(columnValues);

        String[] valueColumns = {TargetHelper.getCurrentUnitTextFromSettings(mCtx),aimedValueStr};

        return   settingsTitle + headerRow + CSVWriter.writeRow(valueColumns);
    }



}
