/*
 * Shows a summary of glucose measurements for a period ending now. It loads every glucose event in
 * that range from the database and counts how many fall below, inside or above the target band in
 * the user's chosen unit. The three counts go into bubbles, and the share of in-range results
 * becomes a 0-to-5 star rating with matching text. The computed range is kept in a field so that
 * tapping a bubble can open ThirtyDayReportActivity for the same range, filtered by a level code.
 * Close and home both play the exit sound and finish with a zoom transition.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.SummaryBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;
import java.util.List;

public class BloodSugarResultActivity extends VitadockActivity {
    /**
     * Start and end times ([0] and [1]) of the summarised period; onCreate sets them and
     * showResults reuses them, so they must be filled before any bubble callback runs.
     */
    long[] mTimeRange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blood_sugar_result);


        int lowResults;
        int normalResults;
        int highResults;

        SummaryBubble tooLow = (SummaryBubble) findViewById(R.id.bsr_too_low_bubble);
        SummaryBubble normal = (SummaryBubble) findViewById(R.id.bsr_normal_bubble);
        SummaryBubble tooHigh = (SummaryBubble) findViewById(R.id.bsr_too_high_bubble);

        long now = new Date().getTime();
        // The range comes from Utils.getTimeRange(now, 30), and the subheader text is built from
        // the same now and 30, so the label and the query cover the same period.
        mTimeRange = Utils.getTimeRange(now, 30);

        setSubHeaderText(Utils.getPeriodString(now, 30));

        SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();

        List<EventData> list = null;
        try {
            // On a DataBaseException an alert is shown and list stays null, so all counts stay
            // zero and the screen falls through to the 0-star case instead of aborting.
            list = MainDBManager.getInstance().getDataFromRange(new int[]{CommonConstants.TYPE_GLUCO}, mTimeRange[0], mTimeRange[1], true, true);
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }

        int sum = 0;
        lowResults = 0;
        normalResults = 0;
        highResults = 0;
        if (list != null) {
            for (EventData event : list) {
                GlucoData measurement = (GlucoData) event.getMeasurment();

                // The unit is read from settings, and both the value and the target limits are
                // converted to it, so each comparison happens in one unit.
                int unit = glucoSettings.getUnit();
                double value = measurement.getValueInUnits(unit);

                // Comparisons are strict, so a value exactly on the minimum or maximum target
                // counts as normal.
                if (value < measurement.getMinTargetValue(unit)) {
                    ++lowResults;
                } else if (value > measurement.getMaxTargetValue(unit)) {
                    ++highResults;
                } else {
                    ++normalResults;
                }
            }
        }

        sum = lowResults + normalResults + highResults;


        tooLow.changeSummaryValue(lowResults);
        normal.changeSummaryValue(normalResults);
        tooHigh.changeSummaryValue(highResults);

        ImageView[] stars = {(ImageView) findViewById(R.id.rating_star_1),
                (ImageView) findViewById(R.id.rating_star_2),
                (ImageView) findViewById(R.id.rating_star_3),
                (ImageView) findViewById(R.id.rating_star_4),
                (ImageView) findViewById(R.id.rating_star_5)};
        int starNbr;
        VDTextView tv = (VDTextView) findViewById(R.id.rating_text);
        // The sum > 0 guard avoids dividing by zero when no measurements were found.
        if (sum > 0) {
            // p is the share of in-range results, and each band includes its upper end; for
            // example, 7 normal of 10 gives p = 0.7, which is above 0.6 and at most 0.8, so 4
            // stars, while exactly 0.2 still gives 1 star.
            double p = (double) normalResults / sum;
            if (p <= 0.2) {
                starNbr = 1;
                tv.setText(R.string.gluco_result_1star);
            } else if (p <= 0.4) {
                starNbr = 2;
                tv.setText(R.string.gluco_result_2star);
            } else if (p <= 0.6) {
                starNbr = 3;
                tv.setText(R.string.gluco_result_3star);
            } else if (p <= 0.8) {
                starNbr = 4;
                tv.setText(R.string.gluco_result_4star);
            } else {
                starNbr = 5;
                tv.setText(R.string.gluco_result_5star);
            }
        } else {
            starNbr = 0;
            tv.setText(R.string.gluco_result_0star);
        }

        // Walks indexes 4 down to 0 and turns green the stars whose index is below starNbr, so
        // starNbr 3 colours the first three and starNbr 0 leaves all five grey.
        for (int i = stars.length; --i >= 0; ) {
            stars[i].setImageResource(i < starNbr ? R.drawable.rating_star_green : R.drawable.rating_star_grey);
        }
    }

    /**
     * Finishes and then sets the zoom transition; close and home both end here.
     */
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }

    /**
     * UI callbacks
     */
    public void close(View view) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);

        onBackPressed();
    }

    public void home(View view) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);

        onBackPressed();
    }

    public void showNormalResults(View view) {
        showResults(1);
    }

    public void showLowResults(View view) {
        showResults(0);
    }

    public void showHighResults(View view) {
        showResults(2);
    }

    /**
     * fluidLevel is 0 for low, 1 for normal and 2 for high, matching the three bubble callbacks
     * above, and it is sent with the range bounds as extras to the report screen.
     */
    private void showResults(int fluidLevel) {
        SoundManager.getInstance().play(13);

        Intent intent = new Intent(this, ThirtyDayReportActivity.class);

        intent.putExtra("startTime", mTimeRange[0]);
        intent.putExtra("endTime", mTimeRange[1]);
        intent.putExtra("fluidLevel", fluidLevel);

        startActivity(intent);

        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

}
