/*
 * Shows a finished glucose measurement, lets the user add a comment and change its date, and saves
 * it together with the tab's insulin and carbo entries. onCreate fills the GlucoResultsTab from
 * the intent; if a "measurement_value" extra is present, it builds a new GlucoData with the
 * configured unit and targets, stamped with the current time. mEventData then holds the tab's
 * gluco event, and the comment and date-time screens edit it in place through onActivityResult. A
 * reading outside the hypo/hyper thresholds of the current unit opens a warning dialog. Continue
 * saves and hands off to SyncManager, while back and close first ask for confirmation.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CommentHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.AddCommentActivity;
import com.melrato.vitadock.ui.activities.common.DateTimeMeasurmentActivity;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.widgets.GlucoResultsTab;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.ResultBubble;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

import java.util.Date;

public class GlucoMeasurementFinishedActivity extends VitadockActivity {
	/**
	 * Dialog ids passed to showVitadockDialog and turned into dialogs in onCreateDialog.
	 */
	private final static int CANCEL_DIALOG = 0;
	private final static int ABNORMAL_VALUE_DIALOG = 1;
	/**
	 * Request codes that onActivityResult uses to tell the comment result from the date-time
	 * result.
	 */
	private static final int GET_COMMENT_REQUEST = 0;
	private static final int CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE = 1;
	
	ResultBubble mGlucoseBubble;
	GlucoResultsTab mGlucoseResultsTab;
	/**
	 * Built on first need in onCreate; onCreateDialog returns this same instance for
	 * ABNORMAL_VALUE_DIALOG.
	 */
	private AlertDialog mAbnromalValueDialog;

	/**
	 * Results of determinateNormalOrAbnormalValueType; any value other than NORMAL_VALUE_TYPE
	 * counts as abnormal.
	 */
	private final static int NORMAL_VALUE_TYPE = 0;
	private final static int HYPOGLYCEMIA_VALUE_TYPE = 1;
	private final static int HYPERGLYCEMIA_VALUE_TYPE = 2;

	/**
	 * The gluco event shown on screen; comment and date edits change this object, and
	 * onContinueButton saves this same object.
	 */
	EventData mEventData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gluco_measurement_finished);

		SettingsGluco settingsGluco = SettingsManager.getInstance()
				.getGlucoSettings();

		mGlucoseResultsTab = (GlucoResultsTab) findViewById(R.id.gluco_results_tab);
		// save curent activity for inner widget usage
		mGlucoseResultsTab.setCurrentActivty(this);
		// select Gluco tab by default
		mGlucoseResultsTab.selectTab(GlucoResultsTab.GLUCO_TAB);
		// init tab widget content using intent
		mGlucoseResultsTab.setResultsFromIntent(getIntent());

		// Initialize gluco data and add new data to tab widget if necessary
		if (getIntent().hasExtra("measurement_value")) {
			double measuredValue = getIntent().getDoubleExtra(
					"measurement_value", 0);
			long time = (new Date()).getTime();
			// The raw value is stored with the configured unit and target range and gets the
			// current time, not a time from the intent.
			GlucoData gd = new GlucoData(measuredValue,
					settingsGluco.getUnit(), settingsGluco.getMinTargetValue(),
					settingsGluco.getMaxTargetValue());
			mGlucoseResultsTab.setGlucoData(new EventData(time,
					CommonConstants.TYPE_GLUCO, gd));
		}
		// The lines below dereference this event, so by now the tab must hold gluco data, either
		// from the extra above or from setResultsFromIntent.
		mEventData = mGlucoseResultsTab.getGlucoData(); 
		GlucoData gd = (GlucoData) mEventData.getMeasurment();
		
		// init glucose bubble
		mGlucoseBubble = (ResultBubble) findViewById(R.id.new_measurement_bubble);
		mGlucoseBubble.setReportedValue(gd,
				gd.getValueInUnits(settingsGluco.getUnit()));
		setDateTimeTitle(mEventData.getDate());
		CommentHelper.fillDataBox(findViewById(R.id.gluco_result_databox),mEventData,this);
				
		// popup alert if low/high values reported
		int normalOrAbnormalValue = determinateNormalOrAbnormalValueType(gd
				.getValueInUnits(settingsGluco.getUnit()));
		// The value in the current unit is compared with thresholds fetched for that same unit, so
		// both sides use matching units.
		if (isAbnormalValue(normalOrAbnormalValue)) {
			if (mAbnromalValueDialog == null) {
				createAbnormalValueDialog();
			}
			// The message is set before showing because the same dialog serves both the
			// hypoglycemia and the hyperglycemia case.
			mAbnromalValueDialog
					.setMessage(getAbnormalValueText(normalOrAbnormalValue));
			showVitadockDialog(ABNORMAL_VALUE_DIALOG);
		}
	}

	private void setDateTimeTitle(long time) {
		String timeString = Utils.formatDateTime(time, this);
		setSubHeaderText(timeString);
	}

	/** Returns true if abnormal value reported. */
	private boolean isAbnormalValue(int normalOrAbnormalValue) {
		return normalOrAbnormalValue != NORMAL_VALUE_TYPE;
	}

	private String getAbnormalValueText(int abnormalValueType) {
		// Fraction digits for mg/dL here and for mmol/L below, because the warning states the
		// limit in both units regardless of the current setting.
		int mgPerDlFd = GlucoUtils.getFractionDigits(0);
		String message = getResources().getString(
				R.string.manual_measurement_abnormal_value);
		String prepositionAboveOrBelow = UtilsUI.getString(this,
				(abnormalValueType == HYPERGLYCEMIA_VALUE_TYPE) ? R.string.common_above
						: R.string.common_below);
		// The hyperglycemia limit goes through floorEx and the hypoglycemia limit through ceilEx
		// at the unit's fraction digits, and is then formatted with the same digits.
		String warnValInMgDl = Utils
				.getFormattedValue(
						(abnormalValueType == HYPERGLYCEMIA_VALUE_TYPE) ? Utils
								.floorEx(
										GlucoUtils.HYPERGLYCEMIA_UPPER_LIMIT_MGPERDL,
										mgPerDlFd) :
						// HYPOGLYCEMIA_RANGE_VALUE_TYPE
								Utils.ceilEx(
										GlucoUtils.HYPOGLYCEMIA_LOWER_LIMIT_MGPERDL,
										mgPerDlFd), mgPerDlFd);
		int mmolMgdlFd = GlucoUtils.getFractionDigits(1);
		String warnValInMmolMgdl = Utils
				.getFormattedValue(
						(abnormalValueType == HYPERGLYCEMIA_VALUE_TYPE) ? Utils
								.floorEx(
										GlucoUtils.HYPERGLYCEMIA_UPPER_LIMIT_MMOLPERL,
										mmolMgdlFd) :
						// HYPOGLYCEMIA_RANGE_VALUE_TYPE
								Utils.ceilEx(
										GlucoUtils.HYPOGLYCEMIA_LOWER_LIMIT_MMOLPERL,
										mmolMgdlFd), mmolMgdlFd);
		String glycemiaType = UtilsUI
				.getString(
						this,
						(abnormalValueType == HYPERGLYCEMIA_VALUE_TYPE) ? R.string.gluco_hyperglycemia
								: R.string.gluco_hypoglycemia);
		// Arguments are passed in this order: above/below, the limit in mg/dL, the limit in
		// mmol/L, then the hyper/hypoglycemia word.
		return String.format(message, prepositionAboveOrBelow, warnValInMgDl,
				warnValInMmolMgdl, glycemiaType);
	}

	// creates and initializes abnormal value alert message
	private void createAbnormalValueDialog() {
		// Back can cancel the dialog but a touch outside cannot; the OK button only plays a sound,
		// and AlertDialog dismisses itself on the button press.
		mAbnromalValueDialog = new AlertDialog.Builder(this)
				.setIcon(null)
				.setNeutralButton(getResources().getString(R.string.common_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SoundManager.getInstance().play(6);
							}
						}).setCancelable(true).create();
		mAbnromalValueDialog.setCanceledOnTouchOutside(false);
	}

	// determination of Glucose Value Type
	private int determinateNormalOrAbnormalValueType(double value) {
		// The comparisons are strict, so a value exactly equal to either threshold counts as
		// normal.
		return (value < getHypoglycemiaRangeValue()) ? HYPOGLYCEMIA_VALUE_TYPE
				: (value > getHyperglycemiaRangeValue()) ? HYPERGLYCEMIA_VALUE_TYPE
						: NORMAL_VALUE_TYPE;
	}

	/**
	 * Returns the hyperglycemia threshold in the current glucose unit
	 */
	protected double getHyperglycemiaRangeValue() {
		SettingsGluco settings = SettingsManager.getInstance()
				.getGlucoSettings();
		// The unit is read from the settings on each call, so the threshold always matches the
		// unit currently set.
		return GlucoUtils.getHyperglycemiaRangeValue(settings.getUnit());
	}

	protected double getHypoglycemiaRangeValue() {
		SettingsGluco settings = SettingsManager.getInstance()
				.getGlucoSettings();
		return GlucoUtils.getHypoglycemiaRangeValue(settings.getUnit());
	}

	@Override
	protected void onDestroy() {
		// unbind all animations from views
		mGlucoseBubble.unbindAnimations();
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for an unknown id, or for ABNORMAL_VALUE_DIALOG if that dialog was never
		// built.
		Dialog dialog = null;
		switch (id) {
		case CANCEL_DIALOG: {
			String message = getResources().getString(
					R.string.gluco_measurement_finished_cancel);
			AlertDialog cancelDialog = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(
							getResources().getString(R.string.common_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SoundManager.getInstance().play(6);
									// Yes discards the measurement: this path closes the screen
									// without calling saveEnteredData.
									closeActivity();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.common_no),
							new PopupCancelPlayer()).create();

			cancelDialog.setCanceledOnTouchOutside(false);
			dialog = cancelDialog;
			break;
		}

		case ABNORMAL_VALUE_DIALOG:
			if (mAbnromalValueDialog != null) {
				dialog = mAbnromalValueDialog;
			}
			break;
		}
		return dialog;
	}

	// show alert dialog if close button pressed
	public void close(View v) {
		showVitadockDialog(CANCEL_DIALOG);
	}

	// show alert dialog if back button pressed
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it goes through the same confirmation as the
		// close button.
		showVitadockDialog(CANCEL_DIALOG);
	}

	// close current activity
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in,
				R.anim.fade_and_zoom_out);
	}

	public void onCommentButton(View view) {
		Intent intent = new Intent(this, AddCommentActivity.class);
		
		// A comment object is attached first, so the extras below are read from an empty
		// CommentData instead of a null reference.
		CommentData cd = mEventData.getComment();
		if (cd == null) {
			cd = new CommentData();
			mEventData.setComment(cd);
		}
		
		intent.putExtra("gluco_activity", cd.getActivity());
		intent.putExtra("gluco_foodTime", cd.getFoodTime());
		intent.putExtra("gluco_mood", cd.getMood());
		intent.putExtra("gluco_comment", cd.getText());

		// The edited values come back in onActivityResult under GET_COMMENT_REQUEST.
		startActivityForResult(intent, GET_COMMENT_REQUEST);
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
		SoundManager.getInstance().play(13);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == GET_COMMENT_REQUEST) {
			if (resultCode == RESULT_OK) {

				CommentData cd = mEventData.getComment();
				if (cd == null) {
					cd = new CommentData();
					mEventData.setComment(cd);
				}
				
				// Absent int extras become -1; the text may be null if the result carries no
				// comment.
				cd.setActivity(intent.getIntExtra("gluco_activity", -1));
				cd.setFoodTime(intent.getIntExtra("gluco_foodTime", -1));
				cd.setMood(intent.getIntExtra("gluco_mood", -1));
				cd.setText(intent.getStringExtra("gluco_comment"));
				// The databox is refreshed so the edited comment shows at once.
				CommentHelper.fillDataBox(findViewById(R.id.gluco_result_databox), mEventData, this);
			}
		} else if (requestCode == CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE) {
			// if user change date/time of Measurment
			if (intent != null
					&& intent
							.hasExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY)) {
				// The current date is the fallback, but hasExtra has already confirmed the key is
				// present.
				mEventData.setDate(intent.getLongExtra(
						DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY,
						mEventData.getDate()));
				// The subheader and the databox both show this timestamp, so both are updated.
				setDateTimeTitle(mEventData.getDate());
				setDateTimeDataBox(this, mEventData.getDate());
			}
		}
	}

	public void onContinueButton(View view) {
		try {
			SoundManager.getInstance().play(6);
			// Saves mEventData, with any edited comment and date, together with the insulin and
			// carbo events held by the tab.
			GlucoResultsTab.saveEnteredData(this, mEventData, mGlucoseResultsTab.getInsulinData(), mGlucoseResultsTab.getCarboData());
			
			SyncManager.getInstance()
					.goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			// The screen closes only after the save succeeds; if a DataBaseException is thrown,
			// the alert appears and the screen stays open.
			closeActivity();
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}
	}

	public void onDateTimeChange(View view) {
		Intent intent = new Intent(this, DateTimeMeasurmentActivity.class);
		// The picker starts from the event's current date; its result returns under
		// CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE.
		intent.putExtra(DateTimeMeasurmentActivity.MEASURMENT_DATE_INTENT_KEY,
				mEventData.getDate());
		startActivityForResult(intent,
				CHANGE_DATE_TIME_MEASURMENT_REQUEST_CODE);
	}

	public void setDateTimeDataBox(Context context, long dt) {
		View dataBoxView = findViewById(R.id.gluco_result_databox);

		VDTextView dateTV = (VDTextView) dataBoxView
				.findViewById(R.id.diary_result_date);
		VDTextView daytimeTV = (VDTextView) dataBoxView
				.findViewById(R.id.diary_result_daytime);

		// Each field may be missing from the databox layout; a missing one is skipped instead of
		// failing.
		if (dateTV != null) {
			String timeString  = Utils.formatDate(dt, context);
			dateTV
					.setText(timeString);
		}
		if (daytimeTV != null) {
			String timeString  = Utils.formatTime(dt, context);
			daytimeTV
					.setText(timeString);
		}
	}
}
