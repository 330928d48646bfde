/*
 * Shows a list of glucose readings from one band (too low, good or too high) within a period
 * passed in the starting intent. onCreate reads the extras and sets the period header. It then
 * calls populateList to query the database and bind the cursor to the list, and builds the counter
 * text from the cursor that call left in mCursor. The back key and the close button both end the
 * screen with the same fade transition.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemListAdapter;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import junit.framework.Assert;

public class ThirtyDayReportActivity extends VitadockActivity {

    /**
     * Shared database singleton, read by the three band queries in populateList.
     */
    private MainDBManager mDb;

    private ItemListAdapter mAdapter;
    /**
     * Cursor behind the list. populateList replaces it and hands it to the activity to manage, and
     * onCreate reads its row count for the counter text.
     */
    private Cursor mCursor;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.thirty_day_report);

        mList = (ListView) findViewById(R.id.report_vd_list_view_id);

        mDb = MainDBManager.getInstance();

        Intent i = getIntent();

        long startTime = i.getLongExtra("startTime", 0);

        long endTime = i.getLongExtra("endTime", 0);

        // Band to show: 0 is too low, 1 is good and 2 is too high. It is matched the same way here
        // and in populateList.
        int fluidLevel = i.getIntExtra("fluidLevel", 3);

        String periodDate = Utils.getPeriodString(startTime, endTime, false, this);
        setSubHeaderText(periodDate);

        // On a database error only an alert is shown, and mCursor stays null, so the count below
        // then falls back to zero.
        try {
            populateList(startTime, endTime, fluidLevel);
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }

        // Stays empty for a band outside 0 to 2, so the counter text then carries no band name.
        String resultStatus = "";
        switch (fluidLevel) {
            case 0:
                resultStatus = getResources().getString(R.string.result_bubble_too_low);
                break;
            case 1:
                resultStatus = getResources().getString(R.string.result_bubble_good);
                break;
            case 2:
                resultStatus = getResources().getString(R.string.result_bubble_too_high);
                break;
            default:
                break;
        }

        String subheader = getResources().getString(R.string.gluco_result_report_header);

        // The header string takes the row count and then the band name; for example, 12 good
        // readings give "12" and the good label.
        subheader = String.format(subheader, String.valueOf(mCursor != null ? mCursor.getCount() : 0), resultStatus);

        VDTextView textHintMeasurements = (VDTextView) findViewById(R.id.report_items_counter);

        textHintMeasurements.setText(subheader);

    }

    private void populateList(long startTime, long endTime, int fluidLevel) throws DataBaseException {
        // A cursor from an earlier call is closed and released from activity management before a
        // new one is queried.
        if (mCursor != null) {
            mCursor.close();
            stopManagingCursor(mCursor);
        }

        long currentDate = System.currentTimeMillis();
        // The requested range is corrected against the current time; element 0 is used as the
        // start and element 1 as the end.
        long[] timeRange = Utils.correctTimestampRangeToPresentTime(currentDate, startTime, endTime);
        long startMillis = timeRange[0];
        long endMillis = timeRange[1];
        switch (fluidLevel) {
            case 0:
                mCursor = mDb.getGlucoLowValues(startMillis, endMillis);
                break;
            case 1:
                mCursor = mDb.getGlucoNormalValues(startMillis, endMillis);
                break;
            case 2:
                mCursor = mDb.getGlucoHighValues(startMillis, endMillis);
                break;
            default:
                break;
        }

        // fluidLevel must be 0, 1 or 2; any other value leaves mCursor null and this assertion
        // throws.
        Assert.assertTrue("Cursor not initialised", (mCursor != null));
        startManagingCursor(mCursor);

        // Later calls swap the new cursor into the existing adapter instead of building a new one.
        if (mAdapter != null) {
            mAdapter.changeCursor(mCursor);
        } else {
            mAdapter = new ItemListAdapter(getApplicationContext(), R.layout.item, mCursor, mList);
            mList.setAdapter(mAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        finish();

        // Called after finish so that closing uses the fade instead of the default transition.
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);

    }

    /**
     * Click handler taking the clicked view. It plays the exit sound, then closes the screen the
     * same way as the back key.
     */
    public void close(View v) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);

        onBackPressed();
    }
}
