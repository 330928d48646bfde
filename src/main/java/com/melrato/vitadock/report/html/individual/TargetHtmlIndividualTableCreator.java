/*
 * Renders the month's target (body weight and composition) measurements as an HTML table for an
 * individual report, filling the hooks of EventHtmlIndividualTableCreator. init must run before
 * the other methods. It caches the unit from the SettingsTarget given to the constructor, loads
 * the caption strings and, when the unit is 2, the stone and pound labels. getCaptionRow,
 * getSubHeaderRow, writeDataRows, prepareFooter and getSettingsTable each build one part of the
 * output from that state and the month's EventsInMonth. Every weight value branches on mUnit
 * between a single number-plus-unit layout and a stone-plus-pound layout.
 */
package com.melrato.vitadock.report.html.individual;

import android.content.Context;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public class TargetHtmlIndividualTableCreator extends EventHtmlIndividualTableCreator {

    /**
     * A single blank spacer row that closes the results table.
     */
    private static final String INDIVIDUAL_RESULTS_TABLE_TARGET_FOOTER = "<tr><td colspan=\"14\">&nbsp;</td></tr>";

    /**
     * Ten header cells. The time cell has a 2px right border and the comment cell a 2px left
     * border, which visually separates date/time and comments from the seven measurement columns.
     */
    private static final String INDIVIDUAL_RESULTS_TARGET_CAPTION = "<tr class=\"caption\"><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 2px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td><td style=\"border: solid #000; border-width: 0 1px 2px 2px;\">%s</td></tr>";

    /**
     * Nine right-aligned cells, with the tenth placeholder left bare so that the comment cell
     * markup returned by getCommentCell is inserted as it is, including its own cell tags.
     */
    public static final String INDIVIDUAL_RESULTS_TARGET_ROW = "<tr><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: solid #000; border-width: 0 2px 1px 1px;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td>%s</tr>";

    /**
     * Bare number without unit; getBmiCell nests this inside the one-unit template.
     */
    public static final String INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_NO_UNIT = "<span class=\"result\">%s</span>";

    public static final String INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT = "<span class=\"result\">%s <span class=\"unit\">%s</span></span>";

    /**
     * Two number/unit pairs in one cell, filled as stones value, stone label, pounds value, pound
     * label.
     */
    public static final String INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_TWO_UNITS = "<span class=\"result\">%s <span class=\"unit\">%s <span class=\"result\">%s <span class=\"unit\">%s</span></span>";

    /**
     * Stone-layout subheader with twelve placeholders: total label and count, then for the minimum
     * and for the maximum a label, stones value, stone label, pounds value and pound label.
     */
    public static final String INDIVIDUAL_RESULTS_TARGET_STONES_VALUE_SUBHEADER = "<tr class=\"subheader\"><td align=\"center\" colspan=\"10\" style=\"border: 1px solid #000; border-top-width: 0;\"><strong>%s</strong>: <span class=\"result\">%s</span>;<strong>%s</strong> <span class=\"result\">%s <span class=\"unit\">%s <span class=\"result\">%s <span class=\"unit\">%s</span></span></span></span>;<strong>%s</strong> <span class=\"result\">%s <span class=\"unit\">%s <span class=\"result\">%s <span class=\"unit\">%s</span></span></span></span>;</td></tr>";

    /**
     * Aimed-weight row for the single-unit layout: caption, value, unit.
     */
    private static final String SETTINGS_TABLE_GREEN_RANGE_TARGET = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%s <span class=\"unit\">%s</td></tr>";

    /**
     * Aimed-weight row for the stone layout, with a stones and a pounds pair after the caption.
     */
    private static final String SETTINGS_TABLE_GREEN_RANGE_TARGET_TWO_UNITS = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%s <span class=\"unit\">%s <span class=\"result\">%s <span class=\"unit\">%s</span></span></td></tr>";

    /**
     * Min or max row for the stone layout: the caption, the bracketed date in small text under it,
     * then stones and pounds pairs.
     */
    private static final String SETTINGS_TABLE_MIN_MAX_RESULT_TWO_UNITS = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\"><div>%s</div><small>%s</small></th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\"><span class=\"result\">%s <span class=\"unit\">%s <span class=\"result\">%s <span class=\"unit\">%s</span></span></div></td></tr>";

    /**
     * Supplied by the constructor; init reads the unit from it and getSettingsTable reads the
     * aimed weight.
     */
    protected SettingsTarget mSettingsTarget;
    /**
     * Cached by init from the settings; every branch between stone and non-stone output tests this
     * value.
     */
    protected int mUnit;
    /**
     * Filled by init only when mUnit is 2 and null otherwise; it is read only on the unit-2
     * branches, so the two must stay in step.
     */
    protected String mStLabel;
    protected String mLbLabel;

    protected String mWeightLabelCaption;
    protected String mBmiLabelCaption;
    protected String mBodyFatLabelCaption;
    protected String mBodyWaterLabelCaption;
    protected String mBoneMassLabelCaption;
    protected String mMuslceMassLabelCaption;
    protected String mKcalLabelCaption;

    public TargetHtmlIndividualTableCreator(ProfileData profile, SettingsTarget settings) {
        super(profile);
        mSettingsTarget = settings;
    }

    @Override
    public void init(Context ctx, EventsInMonth monthEvents) {
        super.init(ctx, monthEvents);
        // 3: target events
        mType = CommonConstants.TYPE_TARGET;
        // Overrides the type and title set by super.init, which is why they are assigned after
        // that call.
        mTitle = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Results_Target);
        mUnit = mSettingsTarget.getUnit();
        // unit 2: weight shown in stones and pounds
        if (mUnit == 2) {
            // Index 0 of the returned array is the stone label and index 1 the pound label.
            String[] unitsString = TargetHelper.getUnitStringInStones(mCtx);
            mStLabel = unitsString[0];
            mLbLabel = unitsString[1];
        }
        mWeightLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Weight);
        mBmiLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_BMI);
        mBodyFatLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Body_Fat);
        mBodyWaterLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Body_Water);
        mBoneMassLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Bone_Mass);
        mMuslceMassLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Muscle_Mass);
        mKcalLabelCaption = UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_Energy_Requirment);
        // The target event count for the month, shown in the subheader and in the settings table.
        mTotalCountEvents = monthEvents.mTotalTarget;
    }

    @Override
    protected String getCaptionRow() {
        // Argument order must match the column order of the data rows built in writeDataRows:
        // date, time, weight, BMI, body fat, body water, bone mass, muscle mass, energy, comments.
        return String.format(INDIVIDUAL_RESULTS_TARGET_CAPTION, mDateCaptionLabel, mTimeCaptionLabel, mWeightLabelCaption,
                mBmiLabelCaption,
                mBodyFatLabelCaption,
                mBodyWaterLabelCaption,
                mBoneMassLabelCaption,
                mMuslceMassLabelCaption,
                mKcalLabelCaption,
                mCommentsCaptionLabel);
    }

    @Override
    protected String getSubHeaderRow() {
        String result;

        // Min and max come from the month's extreme target events, which must be non-null here;
        // the unit text is read from the settings through the context rather than from mUnit.
        if (mUnit != 2) {
            String weightMin = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, (TargetData) mMonthEvents.mTargetMin.getMeasurment());
            String weightMax = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, (TargetData) mMonthEvents.mTargetMax.getMeasurment());
            String unit = TargetHelper.getCurrentUnitTextFromSettings(mCtx);

            result = prepareSubheaderRow(mTotalLabel, "" + mTotalCountEvents, mMinLabel, weightMin, unit, mMaxLabel, weightMax);
        } else {
            // In stone layout each bound yields a stones string and a pounds string, used as two
            // separate values.
            String[] stLbValues = TargetHelper.getFormattedValueInStones((TargetData) mMonthEvents.mTargetMin.getMeasurment());
            String weightStMin = stLbValues[0];
            String weightLbMin = stLbValues[1];
            stLbValues = TargetHelper.getFormattedValueInStones((TargetData) mMonthEvents.mTargetMax.getMeasurment());
            String weightStMax = stLbValues[0];
            String weightLbMax = stLbValues[1];

            // Built directly from the stone template because each bound needs two value/unit
            // pairs.
            result = String.format(INDIVIDUAL_RESULTS_TARGET_STONES_VALUE_SUBHEADER, mTotalLabel, mTotalCountEvents, mMinLabel,
                    weightStMin, mStLabel, weightLbMin, mLbLabel,
                    mMaxLabel, weightStMax, mStLabel, weightLbMax, mLbLabel);
        }

        return result;
    }

    @Override
    protected void writeDataRows(EventsInMonth monthEvents, OutputStream out) throws IOException {
        // Only target events are taken from the month's data, in the order the list holds them.
        List<EventData> events = monthEvents.getList(CommonConstants.TYPE_TARGET);

        // Stops before the next row once mCanWorking turns false, so a cancelled report leaves the
        // rows written so far in the stream.
        for (Iterator<EventData> it = events.iterator(); it.hasNext() && mCanWorking; ) {
            EventData ev = it.next();
            TargetData td = (TargetData) ev.getMeasurment();
            String weightVal;
            String boneVal;
            // Weight and bone mass are the only unit-dependent columns; the others are BMI,
            // percentages or energy.
            if (mUnit == 2) {
                weightVal = getWeightCellInStones(td);
                boneVal = getBoneMassCellInStones(td);
            } else {
                // The number and the unit text are fetched separately and joined by the one-unit
                // template.
                String nonStoneVal = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, td);
                String unitText = TargetHelper.getCurrentUnitTextFromSettings(mCtx);
                weightVal = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT, nonStoneVal, unitText);

                boneVal = getBoneMassCellNonStones(td);
            }
            String bmiVal = getBmiCell(ev);

            String bodyFatVal = getBodyFatCell(td);
            String bodyWtrVal = getBodyWaterCell(td);
            String muscleMassVal = getMuscleMassCell(td);
            String kcalVal = getKcalCell(ev);
            // Comment markup supplies the tenth, unwrapped cell of the row template.
            String comment = getCommentCell(ev.getComment(), false);

            long date = ev.getDate();

            // Date and time come from the same timestamp and are formatted through the context.
            String dateStr = Utils.formatDate(date, mCtx);
            String timeStr = Utils.formatTime(date, mCtx);

            String rowStr = String.format(INDIVIDUAL_RESULTS_TARGET_ROW,
                    dateStr,
                    timeStr,
                    weightVal,
                    bmiVal,
                    bodyFatVal,
                    bodyWtrVal,
                    boneVal,
                    muscleMassVal,
                    kcalVal,
                    comment);

            // Each row goes to the stream as soon as it is formatted, encoded with the platform
            // default charset because getBytes is called without a charset.
            out.write(rowStr.getBytes());
        }
    }

    /**
     * Leaves the value empty when no BMI is stored. The result is nested: the bare value goes into
     * the one-unit template with an empty unit, so an empty BMI still produces the same span
     * structure as the other cells.
     */
    private String getBmiCell(EventData ev) {
        TargetData td = (TargetData) ev.getMeasurment();
        String val = "";
        if (td.isBmiSet()) {
            double doubleVal = td.getBmi();
            val = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_NO_UNIT, Utils.getFormattedValue(doubleVal, TargetUtils.getBMIFractionDigits()));
        }

        return String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT, val, "");
    }

    /**
     * Only a positive energy value is printed; for zero or a negative value the cell keeps the
     * unit label with an empty number.
     */
    private String getKcalCell(EventData ev) {
        TargetData td = (TargetData) ev.getMeasurment();
        double doubleVal = td.getKcal();
        String val = "";
        if (doubleVal > 0) {
            val = TargetHelper.getKcalFormattedString(doubleVal);
        }

        return String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT, val, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.target_kcal_unit));
    }

    /**
     * Body fat, body water and muscle mass all share getPercentageCell and differ only in the
     * getter and the fraction digits.
     */
    private String getBodyFatCell(TargetData td) {
        double percent = td.getBodyFatPercentage();
        return getPercentageCell(percent, TargetUtils.getBodyFatPercentageValueFractionDigits());
    }

    private String getBodyWaterCell(TargetData td) {
        return getPercentageCell(td.getBodyWaterPercentage(), TargetUtils.getBodyWaterPercentageValueFractionDigits());
    }

    private String getMuscleMassCell(TargetData td) {
        return getPercentageCell(td.getMuscleWeightPercentage(), TargetUtils.getMuscleWeightPercentageValueFractionDigits());
    }

    /**
     * A value of zero or below counts as not measured and leaves the number blank while keeping
     * the percent sign, so every row has the same cell shape. For example, 23.456 with one
     * fraction digit is passed to Utils.getFormattedValue, and that formatted text is wrapped
     * together with the percent label.
     */
    private String getPercentageCell(double percenageVal, int fractionDigits) {
        String val = "";
        if (percenageVal > 0) {
            val = Utils.getFormattedValue(percenageVal, fractionDigits);
        }

        String result = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT, val, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.common_percent));

        return result;
    }

    /**
     * Bone weight is read in the cached unit, but the unit text comes from the settings through
     * the context, so both must describe the same unit.
     */
    private String getBoneMassCellNonStones(TargetData td) {
        double boneObjVal = td.getBonesWeightInUnits(mUnit);
        String val = "";
        if (boneObjVal > 0) {
            val = TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, boneObjVal);
        }
        return String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_ONE_UNIT, val, TargetHelper.getCurrentUnitTextFromSettings(mCtx));
    }

    /**
     * A bone weight of zero or below still prints both the stone and pound labels with empty
     * numbers, so the cell keeps the two-pair layout.
     */
    private String getBoneMassCellInStones(TargetData td) {
        double boneObjVal = td.getBonesWeightInUnits(mUnit);
        String valBone;
        if (boneObjVal > 0) {
            String boneSt;
            String boneLb;
            // The weight read for unit 2 is handed to the helper that splits it into stones and
            // pounds strings, index 0 and index 1.
            String[] stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(boneObjVal);
            boneSt = stLbWeight[0];
            boneLb = stLbWeight[1];
            valBone = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_TWO_UNITS, boneSt, mStLabel, boneLb, mLbLabel);
        } else {
            valBone = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_TWO_UNITS, "", mStLabel, "", mLbLabel);
        }
        return valBone;
    }

    /**
     * Unlike bone mass, there is no check for a positive value here; the weight is always split
     * and formatted, even when it is zero.
     */
    private String getWeightCellInStones(TargetData td) {
        String[] stLbWeight;
        String weightSt;
        String weightLb;
        String valWeight;
        stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(td.getWeightInUnits(mUnit));
        weightSt = stLbWeight[0];
        weightLb = stLbWeight[1];
        valWeight = String.format(INDIVIDUAL_RESULTS_TARGET_ROW_VALUE_TWO_UNITS, weightSt, mStLabel, weightLb, mLbLabel);
        return valWeight;
    }

    @Override

    protected String prepareFooter() {
        return INDIVIDUAL_RESULTS_TABLE_TARGET_FOOTER;
    }


    @Override
    protected String getSettingsTable() {
        StringBuilder result = new StringBuilder();
        String settingsTargetHtml = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_HEADER, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_TargetDock_Settings));
        result.append(settingsTargetHtml);

        String settingsCaptionTotal = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_RESULTS_TOTAL, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_settings_result_total), mTotalCountEvents);
        result.append(settingsCaptionTotal);

        // The dates of the lightest and heaviest entries are shown in brackets beside the min and
        // max captions, so mTargetMin and mTargetMax must be non-null.
        String minDate = Utils.formatDate(mMonthEvents.mTargetMin.getDate(), mCtx);
        String minDateStr = "(" + minDate + ")";

        String maxDate = Utils.formatDate(mMonthEvents.mTargetMax.getDate(), mCtx);
        String maxDateStr = "(" + maxDate + ")";
        TargetData minTargetData = (TargetData) mMonthEvents.mTargetMin.getMeasurment();
        TargetData maxTargetData = (TargetData) mMonthEvents.mTargetMax.getMeasurment();
        String minWeightSt, minWeightLb, maxWeightSt, maxWeightLb;

        // Stone layout uses this file's two-unit min/max template; other units use the shared
        // single-unit template from SettingsHtmlTablesDefinitions.
        if (mUnit == 2) {
            String[] stLbWeight;
            stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(minTargetData.getWeightInUnits(mUnit));
            minWeightSt = stLbWeight[0];
            minWeightLb = stLbWeight[1];
            result.append(String.format(SETTINGS_TABLE_MIN_MAX_RESULT_TWO_UNITS, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_settings_min_result), minDateStr, minWeightSt, mStLabel, minWeightLb, mLbLabel));
            stLbWeight = TargetHelper.getFormattedValueInStonesFromLbs(maxTargetData.getWeightInUnits(mUnit));
            maxWeightSt = stLbWeight[0];
            maxWeightLb = stLbWeight[1];
            result.append(String.format(SETTINGS_TABLE_MIN_MAX_RESULT_TWO_UNITS, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_settings_max_result), maxDateStr, maxWeightSt, mStLabel, maxWeightLb, mLbLabel));
        } else {
            result.append(String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_settings_min_result), minDateStr, TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, minTargetData), TargetHelper.getCurrentUnitTextFromSettings(mCtx)));
            result.append(String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_MIN_MAX_RESULT, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_settings_max_result), maxDateStr, TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, maxTargetData), TargetHelper.getCurrentUnitTextFromSettings(mCtx)));
        }

        String settingsCortUnit = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_UNIT, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_Unit), TargetHelper.getCurrentUnitTextFromSettings(mCtx));
        result.append(settingsCortUnit);

        // The aimed value is read in the settings unit, and whether it counts as set is judged
        // against that same unit.
        double targetWeight = mSettingsTarget.getAimedValueInSettingsUnit();
        if (TargetUtils.isWeightSet(targetWeight, mSettingsTarget.getUnit())) {
            // Same split as the results: stones and pounds pairs for unit 2, otherwise one
            // formatted value with the unit text.
            if (mUnit == 2) {
                String[] stLbValues = TargetHelper.getFormattedValueInStonesFromLbs(targetWeight);
                String stAimedVal = stLbValues[0];
                String lbAimedVal = stLbValues[1];
                String tergetValueSettings = String.format(SETTINGS_TABLE_GREEN_RANGE_TARGET_TWO_UNITS, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_target_value), stAimedVal, mStLabel, lbAimedVal, mLbLabel);
                result.append(tergetValueSettings);
            } else {
                String tergetValueSettings = String.format(SETTINGS_TABLE_GREEN_RANGE_TARGET, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_target_target_value), TargetHelper.getFormattedValueInSettingsUnitNonStones(mCtx, targetWeight), TargetHelper.getCurrentUnitTextFromSettings(mCtx));
                result.append(tergetValueSettings);
            }
        }

        // The device row is always written, with an empty value.
        String settingsIMEI = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_DEVICE, UtilsUI.getString(mCtx, com.melrato.vitadock.R.string.report_html_device_id), "");
        result.append(settingsIMEI);

        result.append(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_FOOTER);

        return result.toString();
    }


}
