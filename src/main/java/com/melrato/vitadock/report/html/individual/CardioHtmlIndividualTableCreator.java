/*
 * Builds the blood-pressure section of a monthly HTML report by overriding hooks of
 * EventHtmlIndividualTableCreator, whose fields (mCtx, mMonthEvents, the caption labels,
 * mCanWorking) it reads. init caches localized captions and units and seeds the event count.
 * getCaptionRow, getSubHeaderRow and writeDataRows then emit the column heads, a min/max summary
 * row and one streamed row per cardio event, and prepareFooter supplies a closing spacer row.
 * getSettingsTable reuses the month's min and max records and the SettingsCardio thresholds to
 * build a separate summary table. Every systolic and diastolic value is formatted with the
 * blood-pressure digit count and every pulse with the pulse digit count.
 */
package com.melrato.vitadock.report.html.individual;

import android.content.Context;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.report.model.EventsInMonth;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CardioHtmlIndividualTableCreator extends EventHtmlIndividualTableCreator {

    /**
     * Six header cells match the six cells of a data row: date, time, systolic, diastolic, pulse
     * and comments. The 2px right border on the time cell and the 2px left border on the comments
     * cell set the measurement columns apart.
     */
    public final String INDIVIDUAL_RESULTS_CARDIO_CAPTION = "<tr class=\"caption\"><td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td>" +
            "<td align=\"center\" style=\"border: solid #000; border-width: 0 2px 2px 1px;\">%s</td>" +
            "<td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td>" +
            "<td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td>" +
            "<td align=\"center\" style=\"border: solid #000; border-width: 0 1px 2px 1px;\">%s</td>" +
            "<td style=\"border: solid #000; border-width: 0 1px 2px 2px;\">%s</td></tr>";
    /**
     * One row spans all six columns and holds 14 placeholders: the total label and count, then for
     * min and for max a label, sys/dia with the pressure unit and a pulse with the pulse unit. It
     * renders as, for example, "120/80 <unit> - 72 <pulse unit>".
     */
    public static final String INDIVIDUAL_RESULTS_CARDIO_VALUE_SUBHEADER = "<tr class=\"subheader\"><td align=\"center\" colspan=\"6\" style=\"border: 1px solid #000; border-top-width: 0;\">" +
            "<strong>%s</strong>: <span class=\"result\">%s</span>;<strong>%s</strong> <span class=\"result\">%s/%s <span class=\"unit\">%s</span> - %s <span class=\"unit\">%s</span></span>;" +
            "<strong>%s</strong> <span class=\"result\">%s/%s <span class=\"unit\">%s</span> - %s <span class=\"unit\">%s</span></span>;</td></tr>";
    /**
     * Nine placeholders. The last %s sits outside any td, so the value passed there must supply
     * its own cell markup.
     */
    public static final String INDIVIDUAL_RESULTS_CARDIO_ROW = "<tr><td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\">%s</td>" +
            "<td align=\"right\" style=\"border: solid #000; border-width: 0 2px 1px 1px;\">%s</td>" +
            "<td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td>" +
            "<td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td>" +
            "<td align=\"right\" style=\"border: 1px solid #000; border-top-width: 0;\"><span class=\"result\">%s <span class=\"unit\">%s</span></span></td>%s</tr>";

    private static final String INDIVIDUAL_RESULTS_TABLE_CARDIO_FOOTER = "<tr><td colspan=\"4\">&nbsp;</td></tr>";

    /**
     * Settings row for one extreme reading, with eight placeholders: the caption with the date in
     * small text under it, then sys/dia and pulse, each followed by its unit.
     */
    private static final String SETTINGS_TABLE_CARDIO_MIN_MAX_RESULT = "<tr><th class=\"caption\" style=\"border: 1px solid #000; border-top-width: 0;\">" +
            "<div>%s</div><small>%s</small></th><td align=\"right\" style=\"border: solid #000; border-width: 0 1px 1px 0;\">" +
            "<span class=\"result\">%s <span class=\"unit\">%s</span></span>/<span class=\"result\">%s <span class=\"unit\">%s</span></span> " +
            "<span class=\"result\">%s <span class=\"unit\">%s</span></span></td></tr>";
    /**
     * These localized labels are filled only by init and stay null before it, so every row and
     * table method here expects init to have run.
     */
    private String mUnit;
    private String mPulseUnit;
    private String mSysLabelCaption;
    private String mDiaLabelCaption;
    private String mPulseLabelCaption;
    /**
     * Normal-range thresholds given at construction; in this class only getSettingsTable reads
     * them.
     */
    protected SettingsCardio mSettingsCardio;

    public CardioHtmlIndividualTableCreator(ProfileData profileData, SettingsCardio settingsCardio) {
        super(profileData);
        mSettingsCardio = settingsCardio;
    }

    @Override
    public void init(Context ctx, EventsInMonth monthEvents) {
        super.init(ctx, monthEvents);
        // Assigned after super.init, so this value replaces anything the base init stored in
        // mType.
        mType = CommonConstants.TYPE_CARDIO;
        mTitle = UtilsUI.getString(mCtx, R.string.report_html_cardio_individual_title);
        mUnit = UtilsUI.getString(mCtx, R.string.cardio_mmhg_unit);
        mPulseUnit = UtilsUI.getString(mCtx, R.string.cardio_bpm_unit);
        mSysLabelCaption = UtilsUI.getString(mCtx, R.string.cardio_sys_label);
        mDiaLabelCaption = UtilsUI.getString(mCtx, R.string.cardio_dia_label);
        mPulseLabelCaption = UtilsUI.getString(mCtx, R.string.cardio_Pulse_label);
        // Seeds the count; writeDataRows later restarts it from zero and increments it per row.
        mTotalCountEvents = monthEvents.mTotalCardio;
    }

    @Override
    public String getCaptionRow() {
        // Arguments follow the column order of the caption template; the date, time and comments
        // labels are inherited fields.
        return String.format(INDIVIDUAL_RESULTS_CARDIO_CAPTION, mDateCaptionLabel, mTimeCaptionLabel, mSysLabelCaption, mDiaLabelCaption,
                mPulseLabelCaption, mCommentsCaptionLabel);
    }

    @Override
    protected String getSubHeaderRow() {
        // Needs mCardioMinDia and mCardioMaxDia to be set and to hold CardioData. A null record
        // throws NullPointerException, and any other measurement type throws ClassCastException.
        CardioData minCd = (CardioData) mMonthEvents.mCardioMinDia.getMeasurment();
        CardioData maxCd = (CardioData) mMonthEvents.mCardioMaxDia.getMeasurment();
        String minSys = Utils.getFormattedValue(minCd.getSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxSys = Utils.getFormattedValue(maxCd.getSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String minDia = Utils.getFormattedValue(minCd.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxDia = Utils.getFormattedValue(maxCd.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());

        // An unset pulse stays an empty string, so the summary reads "120/80 <unit> -  <pulse
        // unit>" with no number. Data rows and the settings table print "-" instead.
        String minPulse = "";
        if (minCd.isPulseValueSet()) {
            minPulse = Utils.getFormattedValue(minCd.getPulseValue(), CardioUtils.getPulseFractionDigits());
        }
        String maxPulse = "";
        if (maxCd.isPulseValueSet()) {
            maxPulse = Utils.getFormattedValue(maxCd.getPulseValue(), CardioUtils.getPulseFractionDigits());
        }
        // mTotalCountEvents holds the init seed if this runs before writeDataRows, or the written
        // row count if it runs after.
        return String.format(INDIVIDUAL_RESULTS_CARDIO_VALUE_SUBHEADER,
                mTotalLabel, mTotalCountEvents,
                mMinLabel, minSys, minDia, mUnit, minPulse, mPulseUnit,
                mMaxLabel, maxSys, maxDia, mUnit, maxPulse, mPulseUnit);
    }

    @Override
    protected void writeDataRows(EventsInMonth monthEvents, OutputStream out) throws IOException {
        // Only TYPE_CARDIO events are rendered, in the order getList returns them.
        List<EventData> cardio = monthEvents.getList(CommonConstants.TYPE_CARDIO);
        mTotalCountEvents = 0;
        for (EventData ed : cardio) {
            // Checked before each row. Once the flag is false the loop stops, the rows already
            // written stay in the stream, and the count equals that many rows.
            if (!mCanWorking) {
                break;
            }
            CardioData cd = (CardioData) ed.getMeasurment();
            String sysStr = Utils.getFormattedValue(cd.getSysValue(), CardioUtils.getBloodPressureFractionDigits());
            String diaStr = Utils.getFormattedValue(cd.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());
            // "-" marks a reading without a pulse; the pulse unit is still printed after it.
            String pulseStr = "-";
            if (cd.isPulseValueSet()) {
                pulseStr = Utils.getFormattedValue(cd.getPulseValue(), CardioUtils.getPulseFractionDigits());
            }

            // Both the date cell and the time cell come from this one timestamp, formatted for
            // mCtx.
            long dateL = ed.getDate();
            String date = Utils.formatDate(dateL, mCtx);
            String time = Utils.formatTime(dateL, mCtx);
            String comment = getCommentCell(ed.getComment(), false);

            // Each row goes to the stream at once rather than being buffered; getBytes() encodes
            // with the platform default charset.
            out.write(String.format(INDIVIDUAL_RESULTS_CARDIO_ROW,
                    date, time, sysStr, mUnit, diaStr, mUnit, pulseStr, mPulseUnit, comment).getBytes());
            // Counting here restarts from zero before the loop, so the settings table total is
            // the number of written rows; a run stopped early counts fewer rows.
            mTotalCountEvents++;
        }
    }

    @Override
    protected String prepareFooter() {
        // A fixed spacer row that carries no per-month data.
        return INDIVIDUAL_RESULTS_TABLE_CARDIO_FOOTER;
    }

    @Override
    protected String getSettingsTable() {
        // Rows are appended in display order: header, total, min and max readings, unit, three
        // normal ranges, device, footer.
        StringBuilder sb = new StringBuilder();
        String header = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_HEADER,
                UtilsUI.getString(mCtx, R.string.report_html_cardio_settings_title));
        sb.append(header);
        // The total shows the init seed or, after writeDataRows, the number of rows actually
        // written.
        String total = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_RESULTS_TOTAL,
                UtilsUI.getString(mCtx, R.string.report_html_settings_result_total), mTotalCountEvents);
        sb.append(total);


        // The reading's date is wrapped in parentheses and fills the small line under the caption.
        String minDateStr = "(" + Utils.formatDate(mMonthEvents.mCardioMinDia.getDate(), mCtx) + ")";
        CardioData cdMin = (CardioData) mMonthEvents.mCardioMinDia.getMeasurment();
        String minSysStr = Utils.getFormattedValue(cdMin.getSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String minDiaStr = Utils.getFormattedValue(cdMin.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        // Unlike the subheader, a missing pulse shows here as "-".
        String minPulse = "-";
        if (cdMin.isPulseValueSet()) {
            minPulse = Utils.getFormattedValue(cdMin.getPulseValue(), CardioUtils.getPulseFractionDigits());
        }
        sb.append(String.format(SETTINGS_TABLE_CARDIO_MIN_MAX_RESULT,
                UtilsUI.getString(mCtx, R.string.report_html_settings_min_result),
                minDateStr, minSysStr, mUnit, minDiaStr, mUnit, minPulse, mPulseUnit));

        // Mirrors the min block for the max record, with the same null and cast requirements on
        // mCardioMaxDia.
        String maxDateStr = "(" + Utils.formatDate(mMonthEvents.mCardioMaxDia.getDate(), mCtx) + ")";
        CardioData cdMax = (CardioData) mMonthEvents.mCardioMaxDia.getMeasurment();
        String maxSysStr = Utils.getFormattedValue(cdMax.getSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxDiaStr = Utils.getFormattedValue(cdMax.getDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxPulse = "-";
        if (cdMax.isPulseValueSet()) {
            maxPulse = Utils.getFormattedValue(cdMax.getPulseValue(), CardioUtils.getPulseFractionDigits());
        }
        sb.append(String.format(SETTINGS_TABLE_CARDIO_MIN_MAX_RESULT,
                UtilsUI.getString(mCtx, R.string.report_html_settings_max_result),
                maxDateStr, maxSysStr, mUnit, maxDiaStr, mUnit, maxPulse, mPulseUnit));

        // The unit row names only the pressure unit; the pulse range below carries its own pulse
        // unit.
        String unitCell = String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_UNIT,
                UtilsUI.getString(mCtx, R.string.report_html_Unit), mUnit);
        sb.append(unitCell);

        // Limits use the same digit counts as the readings, so a threshold and a measured value
        // print with the same precision.
        String minValSys = Utils.getFormattedValue(mSettingsCardio.getMinSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxValSys = Utils.getFormattedValue(mSettingsCardio.getMaxSysValue(), CardioUtils.getBloodPressureFractionDigits());
        String minValDia = Utils.getFormattedValue(mSettingsCardio.getMinDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        String maxValDia = Utils.getFormattedValue(mSettingsCardio.getMaxDiaValue(), CardioUtils.getBloodPressureFractionDigits());
        String minValPul = Utils.getFormattedValue(mSettingsCardio.getMinPulseValue(), CardioUtils.getPulseFractionDigits());
        String maxValPul = Utils.getFormattedValue(mSettingsCardio.getMaxPulseValue(), CardioUtils.getPulseFractionDigits());
        // Each range row takes a label, the min with its unit and the max with its unit. The pulse
        // row pairs its limits with mPulseUnit instead of mUnit.
        sb.append(String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_GREEN_RANGE,
                UtilsUI.getString(mCtx, R.string.report_html_cardio_settings_normal_systole),
                minValSys, mUnit, maxValSys, mUnit));
        sb.append(String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_GREEN_RANGE,
                UtilsUI.getString(mCtx, R.string.report_html_cardio_settings_normal_diastole),
                minValDia, mUnit, maxValDia, mUnit));
        sb.append(String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_GREEN_RANGE,
                UtilsUI.getString(mCtx, R.string.report_html_cardio_settings_normal_pulse),
                minValPul, mPulseUnit, maxValPul, mPulseUnit));
        // The device cell is given an empty value, so only its label shows.
        String deviceIdCell =
                String.format(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_DEVICE,
                        UtilsUI.getString(mCtx, R.string.report_html_device_id), "");
        sb.append(deviceIdCell);
        // The footer is appended last, and the whole table is returned as one string rather than
        // streamed like the data rows.
        sb.append(SettingsHtmlTablesDefinitions.SETTINGS_TABLE_FOOTER);
        return sb.toString();
    }
}
