/*
 * Shows one calendar month of measurement events from the active modules in a list backed by a
 * database cursor, and rebuilds that cursor whenever the month changes. An edit toggle switches
 * the list into multiple-choice mode, where mark-all, delete and row clicks keep the two edit
 * buttons' labels and enabled state in step with the checked count. Deletion runs in a background
 * task that deactivates the cursor first and requeries it afterwards. Outside edit mode, submit
 * exports the current time range through an ExportFileController; its completion message arrives
 * in handleMessage and leads to an e-mail intent carrying the exported files. mExportController
 * acts as the busy flag: submit does nothing while it is set, and it is cleared when the finish or
 * cancel message is handled, or by stopExporting while the task can still run.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.report.ExportConfig;
import com.melrato.vitadock.report.ExportFileController;
import com.melrato.vitadock.report.model.SettingsPack;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.ui.widgets.item.ItemListAdapter;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.AsyncTaskWithProgress;
import com.melrato.vitadock.utils.BackgroundTask;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/*
 * Lists the measurements of one month. In edit mode the checked items can be
 * deleted; otherwise the month's data can be exported and sent by e-mail.
 */
public class ReportActivity extends VitadockActivity
        implements
        AdapterView.OnItemClickListener,
        Handler.Callback {

    /**
     * Holds the mark-all and delete buttons; it is visible only while the list is in edit mode.
     */
    private LinearLayout mEditModeButtons;
    /*
     * internal fields
     */
    private ItemListAdapter mItemListAdapter;
    /**
     * Always the first day of the displayed month at midnight; prev/next shift it by one month,
     * and its month and year feed populateList.
     */
    private Calendar mCalendar;
    /**
     * Replaced on every populateList call, which first closes the previous cursor and stops
     * managing it.
     */
    private Cursor mCursor;                    // our main cursor needed to run queries
    private MainDBManager mDb;                // our main database manager/component
    private VDButton mDeleteDataBtn;
    private VDButton mEditBtn;
    private VDButton mSubmitBtn;
    private String mMarkAllLabel;
    private String mUnmarkLabel;
    private String mDelete;
    private VDButton mMarkOrUnmarkAllBtn;
    private ListView mList;
    private VDTextView monthYear;
    /**
     * Inclusive start of the displayed range, taken from the first day of the month and then
     * limited to the present; it is also copied into the export config.
     */
    private long mIncludedStartTimeRange;
    /**
     * Exclusive end of the range; the database query uses this value minus one, while the export
     * config receives it unchanged.
     */
    private long mExcludedEndTimeRange;
    /**
     * Non-null from the start of an export until it finishes or is cancelled, so a second submit
     * cannot start another export.
     */
    private ExportFileController mExportController;
    private ProgressDialog mExportProgressDialog;
    private Context mCtx;
    /**
     * Appended directly to the absolute external cache path, so it needs the leading slash.
     */
    public static final String EXPORT_CACHE_DIR_NAME = "/export";

    /**
     * A wildcard MIME type, so the send intent can carry attachments of any type.
     */
    public static final String MAIL_CONTENT_TYPE = "*/*";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for exception alerts and resource lookups outside the
        // edit and export paths.
        mCtx = getApplicationContext();
        setContentView(R.layout.report);
        mList = (ListView) findViewById(R.id.report_vd_list_view_id);
        mList.setOnItemClickListener(this);
        mDb = MainDBManager.getInstance();
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // Moves the calendar to day one of the current month at 00:00:00; for example, a time on
        // the 17th becomes the 1st at midnight. Starting from day one keeps later month additions
        // from clamping the day (31 Jan plus a month would become 28 Feb and stay there).
        mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH), 0, 0, 0);
        mCalendar.set(Calendar.MILLISECOND, 0);

        mEditBtn = (VDButton) findViewById(R.id.edit_btn_id);
        mSubmitBtn = (VDButton) findViewById(R.id.report_submit_btn_id);
        mEditModeButtons = (LinearLayout) findViewById(R.id.report_edit_mode_buttons_id);
        mMarkOrUnmarkAllBtn = (VDButton) findViewById(R.id.unmarkAllBtn_id);
        mDeleteDataBtn = (VDButton) findViewById(R.id.deleteDataBtn_id);
        mMarkAllLabel = UtilsUI.getString(this, R.string.mark_all);
        mUnmarkLabel = UtilsUI.getString(this, R.string.unmark_all);
        mDelete = UtilsUI.getString(this, R.string.delete);
        try {
            // If the first query fails, an alert is shown and the list is left without an adapter.
            populateList(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(mCtx, e);
        }
    }

    /*called from onCreate and each time the months are changed*/
    private void populateList(int month, int year)
            throws DataBaseException {
        // cleanup
        if (mCursor != null) {
            // Closing the cursor and then unmanaging it stops the activity from later requerying a
            // cursor that is already closed.
            mCursor.close();
            stopManagingCursor(mCursor);
        }
        monthYear = (VDTextView) findViewById(R.id.export_month_name_tv_id);
        setMonthYear(mCalendar);

        //
        // collect details of active modules
        //

        SettingsGeneral settings = SettingsManager.getInstance().getGeneralSettings();
        int[] modules = settings.getActiveModules();
        boolean hasModules = modules.length != 0;
        // With no active modules only the month label changes; the range fields, the adapter's
        // cursor and the button state are left as they were.
        if (!hasModules) {
            return;
        }
        // define the time range to fetch the data from, limited to the present time
        long currentDate = System.currentTimeMillis();
        // Together with the next line this gives the half-open range from the first of this month
        // up to the first of the next month.
        mIncludedStartTimeRange = Utils.getTimestampOfFirstDayOfMonth(month, year);
        mExcludedEndTimeRange = Utils.getTimestampNextMonthFirstDay(month, year);
        Utils.logAwa((new Date(mExcludedEndTimeRange)).toLocaleString());

        // The corrected range comes back as a two-element array, with the start at index 0 and the
        // end at index 1, and it replaces both fields.
        long[] timeRange = Utils.correctTimestampRangeToPresentTime(currentDate, mIncludedStartTimeRange, mExcludedEndTimeRange);
        mIncludedStartTimeRange = timeRange[0];
        mExcludedEndTimeRange = timeRange[1];

        // Subtracting one millisecond turns the exclusive end into the last millisecond inside the
        // range; for example, midnight on the first of the next month becomes 23:59:59.999 on the
        // last day of this month.
        mCursor = mDb.getCursorFromRange(modules, mIncludedStartTimeRange, (mExcludedEndTimeRange - 1), true, true);

        // A managed cursor follows the activity lifecycle, which is why populateList unmanages the
        // old one before replacing it.
        startManagingCursor(mCursor);
        // populate the listView
        if (mItemListAdapter != null) {
            // The adapter is created once, on the first query; later months only swap its cursor.
            this.mItemListAdapter.changeCursor(mCursor);
        } else {
            this.mItemListAdapter = new ItemListAdapter(getApplicationContext(), R.layout.item, mCursor, mList);
            this.mList.setAdapter(mItemListAdapter);
        }

        // manage button state
        setEditModeBtnsEnabledOrDisabled(mCursor.getCount());
    }

    private void setMonthYear(Calendar cal) {
        Date d = new Date(cal.getTimeInMillis());
        // Formats the month as its abbreviated name, two spaces, then a four-digit year in the
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM  yyyy", Locale.getDefault());
        String destItemText = sdf.format(d);
        monthYear.setText(destItemText);
    }

    /**
     * button listeners
     */

    public void back() {
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void close(View v) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        onBackPressed();
    }

    public void prevMonth(View v) {
        SoundManager.getInstance().play(13);
        if (isEditMode()) {
            // Checks are cleared before the month changes, because checked positions would
            // otherwise point at rows of the new month.
            unmarkAllItemsAndLabelBtns();
        }
        // Calendar carries across the year boundary, so one month back from 1 January gives 1
        // December of the previous year.
        mCalendar.add(Calendar.MONTH, -1);
        try {
            populateList(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(mCtx, e);
        }
    }

    public void nextMonth(View v) {
        SoundManager.getInstance().play(13);
        if (isEditMode()) {
            unmarkAllItemsAndLabelBtns();
        }
        mCalendar.add(Calendar.MONTH, +1);
        try {
            populateList(mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.YEAR));
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(mCtx, e);
        }
    }

    public void home(View v) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        onBackPressed();
    }

    public void editOrDoneEdit(View v) {
        SoundManager.getInstance().play(13);
        changeMode();
    }

    /* Change edit and done mode*/
    private void changeMode() {
        if (isEditMode()) {
            changeToViewMode();
        } else {
            changeToEditMode();
        }
    }

    /*Check the report list item is in edit or done mode*/
    private boolean isEditMode() {
        // Edit mode is not stored separately; it is read from the list's choice mode, which
        // changeToEditMode and changeToViewMode set.
        return this.mList.getChoiceMode() != ListView.CHOICE_MODE_NONE;
    }

    /*Changing the report list item to edit mode*/
    private void changeToEditMode() {
        this.mEditBtn.setText(UtilsUI.getString(this, R.string.common_done));
        // changing list to multiple choice mode
        this.mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // showing edit mode buttons
        this.mEditModeButtons.setVisibility(View.VISIBLE);
        // The submit button is hidden while editing, so export and delete are never offered at the
        // same time.
        this.mSubmitBtn.setVisibility(View.GONE);
    }

    /*Changing the report list item to done mode*/
    private void changeToViewMode() {
        // Choices are cleared before the choice mode is reset, and the adapter is set again so the
        // rows are rebuilt without checkmarks.
        unmarkAllItems();
        this.mList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        this.mList.setAdapter(this.mItemListAdapter);
        // removing edit mode buttons
        this.mEditBtn.setText(UtilsUI.getString(this, R.string.common_edit));
        this.mEditModeButtons.setVisibility(View.GONE);
        this.mSubmitBtn.setVisibility(View.VISIBLE);
    }

    /*To mark or unmark the checked items*/
    public void markOrUnmarkAll(View v) {
        SoundManager.getInstance().play(13);
        // The button acts as a toggle: if at least one row is checked it clears them all,
        // otherwise it checks every row.
        int length = this.mList.getCheckItemIds().length;
        if (length > 0) {
            unmarkAllItemsAndLabelBtns();
        } else {
            markAllItemsAndLabelBtns();
        }
    }

    private void markAllItemsAndLabelBtns() {
        int numberOfItems = markAllItems();
        this.mList.invalidateViews();    // forces the rows to be redrawn
        // After marking all rows, both labels show the total; for example, 5 rows gives "(5)" on
        // the unmark and delete buttons.
        setEditModeBtnsLabelIfCheckedItemsOrDisable(numberOfItems);
    }

    private void unmarkAllItemsAndLabelBtns() {
        unmarkAllItems();
        // Only the labels are reset here; the buttons keep their enabled state.
        setUnmarkedAllItemBtnLabel();
    }

    private int markAllItems() {
        // getCount covers every row in the adapter, not only the rows on screen, so all of the
        // month's events become checked.
        int length = this.mList.getCount();
        for (int iterItem = 0; iterItem < length; iterItem++) {
            this.mList.setItemChecked(iterItem, true);
        }
        return length;
    }

    private void unmarkAllItems() {
        this.mList.clearChoices();
        this.mList.invalidateViews();
    }

    private void setUnmarkedAllItemBtnLabel() {
        this.mMarkOrUnmarkAllBtn.setText(this.mMarkAllLabel);
        this.mDeleteDataBtn.setText(this.mDelete);
    }

    /**
     * A count of zero disables both buttons and leaves their labels as they are; a positive count
     * enables them and writes the count into their labels.
     */
    private void setEditModeBtnsLabelIfCheckedItemsOrDisable(int length) {
        setEditModeBtnsEnabledOrDisabled(length);
        if (length > 0) {
            setEditModeBtnsLabelIfCheckedItems(length);
        }
    }

    private void setEditModeBtnsEnabledOrDisabled(int length) {
        if (length > 0) {
            // Buttons are enabled only when both are currently disabled, which is the state
            // setDisabledEditModeBtns leaves them in.
            if (areDisabledEditModeBtns()) {
                setEnabledEditModeBtns();
            }
        } else {
            setDisabledEditModeBtns();
        }
    }

    private void setEditModeBtnsLabelIfCheckedItems(int length) {
        // For length 3 this gives " (3) ", which is appended to both the unmark-all and the delete
        // labels.
        String checkCount = " (" + length + ") ";
        this.mMarkOrUnmarkAllBtn.setText(this.mUnmarkLabel + checkCount);
        this.mDeleteDataBtn.setText(this.mDelete + checkCount);
    }

    private boolean areDisabledEditModeBtns() {
        return (!this.mMarkOrUnmarkAllBtn.isEnabled() &&
                !this.mDeleteDataBtn.isEnabled());
    }

    private void setEnabledEditModeBtns() {
        this.mMarkOrUnmarkAllBtn.setEnabled(true);
        this.mDeleteDataBtn.setEnabled(true);
    }

    private void setDisabledEditModeBtns() {
        this.mMarkOrUnmarkAllBtn.setEnabled(false);
        this.mDeleteDataBtn.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        if (isEditMode()) {
            SoundManager.getInstance().play(13);
            // ListView updates a row's check state before it calls the click listener, so this
            // count already includes the row just clicked.
            int length = this.mList.getCheckItemIds().length;
            if (length > 0) {
                setEditModeBtnsLabelIfCheckedItemsOrDisable(length);
            } else {
                // When the last check is removed, the labels go back to their plain text and the
                // buttons stay enabled.
                setUnmarkedAllItemBtnLabel();
            }
        }
    }

    /**
     * Deletes the checked items.
     */
    public void delete(View v) {
        SoundManager.getInstance().play(13);
        // These are the adapter's row ids of the checked rows, and deleteEvent receives them one
        // at a time.
        long[] checkedItems = this.mList.getCheckItemIds();
        if (checkedItems != null && checkedItems.length > 0) {
            deleteInBackground(checkedItems);
        }
    }

    private void deleteInBackground(final long[] checkedItems) {
        BackgroundTask bt = new BackgroundTask() {
            @Override
            public void onPreExecute() {
                // The cursor is deactivated before rows are removed, and requeried in
                // onPostExecute, so the list does not read rows while they are being deleted.
                ReportActivity.this.mCursor.deactivate();
            }

            @Override
            public Object doInBackground() {
                // The result is either the DataBaseException from the delete or null, and
                // onPostExecute casts it back to show an alert.
                return deleteItems(checkedItems);
            }

            @Override
            public void cancel() {
            }

            @Override
            public void onPostExecute(Object result) {
                ReportActivity.this.mCursor.requery();
                // Positions are cleared after deleting because the deleted rows are gone from the
                // requeried cursor.
                unmarkAllItemsAndLabelBtns();
                // A database error from the background delete is shown here, on the UI thread.
                if (result != null) {
                    Alert.showExceptionAlert(ReportActivity.this, (DataBaseException) result);
                }
            }
        };
        final AsyncTaskWithProgress atwp = new AsyncTaskWithProgress(this, bt,
                                                                     UtilsUI.getString(this, R.string.report_wait_during_delete));
        atwp.execute((Object[]) null);
    }

    /**
     * The thrown exception is turned into a return value so the background step can hand it to the
     * UI thread as its result.
     */
    private DataBaseException deleteItems(long[] checkedItems) {
        try {
            deleteItemByIds(checkedItems);
        } catch (DataBaseException e) {
            return e;
        }
        return null;
    }

    private void deleteItemByIds(long[] itemIds)
            throws DataBaseException {

        // The first exception ends the loop; items deleted before it stay deleted.
        for (int i = 0; i < itemIds.length; i++) {

            // Only signed-in users with an event that has a non-empty server id get a removal
            // record; the local delete runs in every case.
            if (SyncManager.getInstance().hasUserSignedIn()) {

                EventData eventData = MainDBManager.getInstance().getEvent(itemIds[i]);
                // remember the server id so the deletion can be synced
                if (eventData.getEventServerId() != null && eventData.getEventServerId().length() > 0) {
                    RemovedEventDataServerId removedEventDataServerId = new RemovedEventDataServerId(eventData.getType(), eventData.getEventServerId());
                    MainDBManager.getInstance().addToRemovedEventServerIdTable(removedEventDataServerId);
                }

            }
            this.mDb.deleteEvent(itemIds[i]);
        }
    }

    /**
     * Exporting CSV handling.
     */
    public void submit(View v) {
        if (mExportController != null) {
            return; // still working on the submission of request
        }
        SoundManager.getInstance().play(13);
        // The empty check uses the cursor of the month on screen, which covers the same range that
        // goes into the export config.
        if ((mCursor == null) || (mCursor.getCount() <= 0)) {
            // there's nothing to read in database...
            Alert.showAlert(this, mCtx.getResources().getString(R.string.export_csv_error_no_data_export));
            return;
        }
        Log.i(CommonConstants.DEBUG_LOG_TAG, "START...");
        startExporting();
    }

    private void startExporting() {
        ExportConfig config = prepareExportConfig();
        try {
            // If the constructor throws, no dialog is shown and mExportController stays null, so
            // submit can be tried again.
            mExportController = new ExportFileController(this, this, config, prepareSettingsPack());
            prepareExportProgressDialog();
            mExportProgressDialog.show();
            // The progress dialog is shown before execute, so the cancel path through the dialog
            // is available for the whole export.
            mExportController.execute(new Object());
        } catch (DataBaseException ex) {
            Alert.showExceptionAlert(this, ex);
        }
    }

    private SettingsPack prepareSettingsPack() {
        SettingsPack settingsPack = new SettingsPack();
        // profile's settings:
        ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();
        settingsPack.mProfileData = profileData;
        SettingsManager sm = SettingsManager.getInstance();
        settingsPack.mSettingsGeneral = sm.getGeneralSettings();
        settingsPack.mSettingsCardio = sm.getCardioSettings();
        settingsPack.mSettingsGluco = sm.getGlucoSettings();
        settingsPack.mSettingsTarget = sm.getTargetSettings();
        settingsPack.mSettingsThermo = sm.getThermoSettings();
        return settingsPack;
    }

    private ExportConfig prepareExportConfig() {
        // The same two-element set is passed to the constructor and assigned to targetExport.
        HashSet<Integer> targetDocs = new HashSet<>(2);
        targetDocs.add(0);
        targetDocs.add(1);
        ExportConfig config = new ExportConfig(this, targetDocs);
        config.mIncludedStartTimeRange = mIncludedStartTimeRange;
        config.mExcludedEndTimeRange = mExcludedEndTimeRange;
        config.directoryPath = getExternalCacheDir().getAbsolutePath() + EXPORT_CACHE_DIR_NAME;
        ProfileData profileData = ProfileManager.getInstance().getCurrentLoggedProfile();
        // The name and surname are read back from the config in handleMessage to build the e-mail
        // subject.
        config.name = profileData.getName();
        config.surname = profileData.getSurname();
        config.targetExport = targetDocs;
        return config;
    }

    private void prepareExportProgressDialog() {
        // Pressing back on the dialog cancels the export before the dialog itself closes.
        mExportProgressDialog = new ProgressDialog(this) {

            @Override
            public void onBackPressed() {
                ReportActivity.this.stopExporting();
                super.onBackPressed();
            }
        };
        mExportProgressDialog.setMessage(UtilsUI.getString(this, R.string.export_csv_wait_screen));
        mExportProgressDialog.setIndeterminate(true);
        mExportProgressDialog.setCancelable(true);
    }

    @Override
    protected void onStop() {
        // An export still running when the activity stops is cancelled, and its dialog is
        // dismissed.
        stopExporting();
        super.onStop();
    }

    private void stopExporting() {
        if ((mExportController != null) && mExportController.getCanRunning()) {
            mExportController.cancel(false);
            mExportController = null;
        }
        // The dialog reference is dropped only if the dialog was showing; otherwise it is kept.
        if ((mExportProgressDialog != null) && mExportProgressDialog.isShowing()) {
            mExportProgressDialog.dismiss();
            mExportProgressDialog = null;
        }
    }

    /*
     * handle message from csv task to know when it finished
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The status travels in arg1: 1 means finished and 2 means cancelled, and any other value
        // is ignored.
        switch (msg.arg1) {
            case 1: { // finished
                List<String> exportedFilesPaths = mExportController.getExportedFilePaths();
                // An empty path list counts as a failed export and shows an error instead of
                // opening the mail app.
                if (exportedFilesPaths.size() > 0) {
                    // files were exported
                    sendEmail(exportedFilesPaths, mExportController.getExportConfig().name, mExportController.getExportConfig().surname);
                } else {
                    // nothing was exported
                    Alert.showAlert(this, mCtx.getResources().getString(R.string.export_csv_error));
                }
                onExportFinished(); // close progress
                break;
            }
            case 2: { // canceled
                onExportFinished(); // close progress
                break;
            }
            default: // don't care about progress
                break;
        }// switch
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    private void onExportFinished() {
        if ((mExportProgressDialog != null) && mExportProgressDialog.isShowing()) {
            mExportProgressDialog.dismiss();
            mExportProgressDialog = null;
        }
        // Clearing the controller here lets the next submit start a new export.
        mExportController = null;
    }

    /**
     * @param paths   - paths of the files to send with email
     * @param name    - name in the title of email
     * @param surname - surname in the title of email
     */
    private void sendEmail(List<String> paths, String name, String surname) {
        // title
        String title = String.format(mCtx.getString(R.string.export_csv_email_title),
                                     Utils.formatDate(new Date(System.currentTimeMillis()), this), name, surname);

        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType(MAIL_CONTENT_TYPE);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Grants the receiving app read access to the attached URIs.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (int i = 0; i < paths.size(); i++) {
            // Each exported path becomes a file URI in EXTRA_STREAM.
            uris.add(Uri.fromFile(new File(paths.get(i))));
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        try {
            startActivityForResult(sendIntent, 0);
        } catch (ActivityNotFoundException ex) {
            // This alert is shown when no installed app can handle the multi-file send intent.
            Alert.showAlert(this, mCtx.getResources().getString(R.string.export_csv_error_no_email_client));
        }
    }
}
