/*
 * Shows a blood-pressure reading sent by the cardio engine set up during pairing. onCreate fetches
 * that engine from DeviceManager and registers this activity as its protocol's response and
 * failure listener; if there is no engine, it shows the device dialog and finishes. onResponse
 * receives the current reading (one record, or three that are averaged) and the device's stored
 * records. It checks them for error records, shows the reading in a bubble, and gathers every
 * reading whose minute is not yet stored into historicalEventData. Nothing is written until
 * onContinueButton saves that list, and closeActivity detaches both listeners and clears the
 * engine.
 */
package com.melrato.vitadock.ui.activities.cardio;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.accessories.CardioCommunicationProtocol;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.ui.dialog.BluetoothDeviceDialog;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.cardio.CardioBubble;
import com.melrato.vitadock.utils.Alert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class CardioLiveMeasurementActivity extends VitadockActivity implements CardioCommunicationProtocol.OnResponseFailedListener, CardioCommunicationProtocol.OnResponseListener{
	private static final String TAG = "CardioLiveMeasurementActivity";
	private DeviceManager.CardioEngine ce;
	/**
	 * Readings not yet in the database, in the order they arrived. isNewMinute also checks this
	 * list to skip repeats within one transfer.
	 */
	private ArrayList<EventData> historicalEventData = new ArrayList<EventData>();
	
	private View massage_box;
	private View bottomButtons;
	private CardioBubble bubble;
	/**
	 * Latest current reading; it is also added to historicalEventData when its minute is new.
	 */
	private EventData eventData;
    private VDButton cancelBytton;
    private ImageView btBlinkImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardio_live_measurement);
		initViews();
		ce = (DeviceManager.CardioEngine) DeviceManager.getInstance().getEngine(CommonConstants.TYPE_CARDIO);
		if (ce == null) 
		{
			Log.e(TAG, "Cardio Engine not set!");
			// Without an engine no protocol listeners can be attached, so the device dialog is
			// shown and this screen finishes.
			BluetoothDeviceDialog dialog = new BluetoothDeviceDialog (this);
								
			dialog.show();
			finish();
		}
		else {
			// Both listeners are detached again in closeActivity, before the engine is cleared.
			ce.getCardioCommunicationProtocol().setOnResponseFailedListener(this);
			ce.getCardioCommunicationProtocol().setOnResponseListener(this);
		}
	}
	
	private void initViews(){
		massage_box = findViewById(R.id.bt_massage_box);
		bottomButtons = findViewById(R.id.bt_measure_buttons);
		bubble = (CardioBubble) findViewById(R.id.new_measurement_bubble);
        cancelBytton=(VDButton) findViewById(R.id.cancel_button);
        cancelBytton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                closeActivity();
            }
        });
        startSBlinkAnimation();
	}

    private void startSBlinkAnimation(){
        btBlinkImage=(ImageView) findViewById(R.id.bt_blink_image);
        // Assumes the layout's image holds an AnimationDrawable; start() begins its frame loop.
        AnimationDrawable frameAnimation = (AnimationDrawable) btBlinkImage.getDrawable();

        frameAnimation.start();
    }

    private void closeActivity(){
    	// The listeners are removed before the engine is cleared, so the protocol no longer points
    	// at this finishing activity.
    	ce.getCardioCommunicationProtocol().setOnResponseFailedListener(null);
		ce.getCardioCommunicationProtocol().setOnResponseListener(null);
		DeviceManager.getInstance().clearEngine(CommonConstants.TYPE_CARDIO);
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
    }
	
	public void onContinueButton(View view) {
		SoundManager.getInstance().play(6);		
		try {
			// The current reading and the historical records are saved only on continue; they are kept in memory until then.
			if (!historicalEventData.isEmpty())
			{
				MainDBManager.getInstance().addEvents(historicalEventData);
			}
			SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
			closeActivity();
			
		} catch (DataBaseException e) {
			// On a database error the alert is shown, but closeActivity is not reached, so the
			// screen and the unsaved readings stay.
			Alert.showExceptionAlert(this, e);
		}	
	}	

	public void onResponseFailed() {
		// Hides the waiting message; the screen closes only when the alert is dismissed.
		massage_box.setVisibility(View.INVISIBLE);
		showAlertAndFinish("Communication failed");
	}
	
	private void switchVisibility (){
		// Moves from the waiting state to the result state: message hidden, bubble and bottom
		// buttons shown, and the cancel button removed from the layout.
		massage_box.setVisibility(View.INVISIBLE);
		bubble.setVisibility(View.VISIBLE);
        cancelBytton.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.VISIBLE);
	}
	
	public void onResponse(HashMap<String, Integer>[] actualResults, HashMap<String, Integer>[] historyResults) {
		switchVisibility();
		// An error code shows an alert that closes the screen, and the values below are not
		// built or shown.
		int err = checkResults(actualResults);
		handleErrorResults(err);
		if (err != 0)
			return;

		SettingsCardio sc = SettingsManager.getInstance().getCardioSettings();
		// Each value is the single record's value or the mean of three. Arrhythmia becomes 1 when
		// the averaged ARR is nonzero: ARR values 0, 0 and 1 average to 0.33, giving 1. The fifth
		// argument is 1 only for a three-record reading.
		CardioData cd = new CardioData(getActualValue(actualResults, CardioCommunicationProtocol.SYS),
				getActualValue(actualResults, CardioCommunicationProtocol.DIA), 
				getActualValue(actualResults, CardioCommunicationProtocol.HR),
				getActualValue(actualResults, CardioCommunicationProtocol.ARR) != 0 ? 1 : 0,
				actualResults.length == 1 ? 0 : 1,
				sc.getMinSysValue(),
				sc.getMaxSysValue(),
				sc.getMinDiaValue(),
				sc.getMaxDiaValue(),
				sc.getMinPulseValue(),
				sc.getMaxPulseValue());
		
		// Device months start at 1 and Calendar months at 0, hence the -1. clear() zeroes seconds
		// and milliseconds, so readings in the same minute get identical timestamps, which
		// isNewMinute compares exactly.
		Calendar cal = GregorianCalendar.getInstance();
		cal.clear();
		// Only the first record's time is used, even when three records are averaged.
		cal.set(actualResults[0].get(CardioCommunicationProtocol.YEAR),
				 actualResults[0].get(CardioCommunicationProtocol.MONTH)-1,
				 actualResults[0].get(CardioCommunicationProtocol.DAY),
				 actualResults[0].get(CardioCommunicationProtocol.HOUR),
				 actualResults[0].get(CardioCommunicationProtocol.MIN));
		
		eventData = new EventData (cal.getTimeInMillis(), CommonConstants.TYPE_CARDIO, cd);
		bubble.setReportedValue(cd, getActualValue(actualResults, CardioCommunicationProtocol.SYS), getActualValue(actualResults, CardioCommunicationProtocol.DIA));
		try {
			// If the lookup fails, the error is only printed and the current reading is not kept;
			// the stored records below are still processed.
			if (isNewMinute(eventData.getDate()))
				historicalEventData.add(eventData);
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
		
		manageHistoricalData(historyResults);
		
	}
	
	private void manageHistoricalData(HashMap<String, Integer>[] historyResults){
		// One Calendar is reused; clear() on each pass keeps fields from the previous record from
		// carrying over.
		Calendar cal = GregorianCalendar.getInstance();
		SettingsCardio sc = SettingsManager.getInstance().getCardioSettings();
		for (HashMap<String, Integer> result : historyResults){
			//check if the date-time is not exists in db
			cal.clear();
			cal.set(result.get(CardioCommunicationProtocol.YEAR),
					 result.get(CardioCommunicationProtocol.MONTH)-1,
					 result.get(CardioCommunicationProtocol.DAY),
					 result.get(CardioCommunicationProtocol.HOUR),
					 result.get(CardioCommunicationProtocol.MIN));
			try {
				// Skips a minute already in the database or already taken from this transfer,
				// including the current reading. For example, two stored records at 08:15 keep
				// only the first.
				if (isNewMinute(cal.getTimeInMillis()))
				{
					CardioData cd = new CardioData(result.get(CardioCommunicationProtocol.SYS),
							result.get(CardioCommunicationProtocol.DIA), 
							result.get(CardioCommunicationProtocol.HR),
							result.get(CardioCommunicationProtocol.ARR).intValue() != 0 ? 1 : 0,
							result.get(CardioCommunicationProtocol.MAM).intValue() != 0 ? 1 : 0,
							sc.getMinSysValue(),
							sc.getMaxSysValue(),
							sc.getMinDiaValue(),
							sc.getMaxDiaValue(),
							sc.getMinPulseValue(),
							sc.getMaxPulseValue());
					
					
					EventData ed = new EventData (cal.getTimeInMillis(), CommonConstants.TYPE_CARDIO, cd);
					historicalEventData.add(ed);
				}
			} catch (DataBaseException e) {
				// A failed lookup drops only this record; the loop goes on.
				e.printStackTrace();
			}			
		}		
	}
	
	/** No event of this minute is stored or already kept from this transfer. */
	private boolean isNewMinute(long time) throws DataBaseException {
		// Searches the in-memory list first, then asks the database for cardio events between time
		// and time. A null or empty answer counts as new.
		for (EventData ed : historicalEventData)
			if (ed.getDate() == time)
				return false;
		List<EventData> list = MainDBManager.getInstance().getDataFromRange(new int[] {CommonConstants.TYPE_CARDIO}, time, time, true, true);
		return list == null || list.isEmpty();
	}

	private double getActualValue (HashMap<String, Integer>[] actualResults, String field){
		double s = 0;
		// A single record's value is returned as it is; with several records, the mean is
		// returned.
		if (actualResults.length == 1)
		{
			s = actualResults[0].get(field);
		}
		else
		{
			int sum = 0;
			for (HashMap<String, Integer> result : actualResults)
			{
				sum += result.get(field);
			}
			// The sum is widened before dividing, e.g. 121+124+126 = 371, and 371/3 gives
			// 123.67, not 123.
			s = (double) sum / actualResults.length;
		}
		return s;
	}
	
	private void handleErrorResults(int err){
		// Each listed error code shows its message and closes the screen on dismissal. OK_RESULT
		// does nothing, and any unlisted code shows "Undefined error".
		switch (err) {
		case CardioCommunicationProtocol.E_MODE:
			showAlertAndFinish("Cannot detect measurement mode");
			break;
		case CardioCommunicationProtocol.OK_RESULT:
			break;
		case CardioCommunicationProtocol.E_WEAK_SIGNAL:
			showAlertAndFinish("Signal is too weak");
			break;
		case CardioCommunicationProtocol.E_NOISE:
			showAlertAndFinish("There are some artifact signals from the cuff");
			break;
		case CardioCommunicationProtocol.E_NO_PRESSURE:
			showAlertAndFinish("No pressure in the cuff");
			break;
		case CardioCommunicationProtocol.E_ABNORMAL_RESULT:
			showAlertAndFinish("Abnormal result");
			break;
		case CardioCommunicationProtocol.E_LOW_BATTERY:
			showAlertAndFinish("Low battery");
			break;
		default:
			showAlertAndFinish("Undefined error");
			break;
		}
	}
	
	// Returns -1 for an unexpected result count, otherwise the error code carried in
	// heart_rate of a record marked by systolic 69 / diastolic 114, or 0 if none.
	private int checkResults (HashMap<String, Integer>[] results){
		int errorCode;
		// One record is a single measurement and three are averaged. Any other count yields
		// E_MODE, shown as "Cannot detect measurement mode".
		if (results.length == 1 || results.length == 3)
		{
			errorCode = CardioCommunicationProtocol.OK_RESULT;
			for (HashMap<String, Integer> result : results)
			{
				// The first record matching both E_SYS and E_DIA supplies its HR value as the
				// error code; later records are not checked.
				if (result.get(CardioCommunicationProtocol.SYS) == CardioCommunicationProtocol.E_SYS && result.get(CardioCommunicationProtocol.DIA) == CardioCommunicationProtocol.E_DIA)
				{
					errorCode = result.get(CardioCommunicationProtocol.HR);
					break;
				}
			}
		}
		else
		{
			errorCode = CardioCommunicationProtocol.E_MODE;
		}
		return errorCode;
	}
	
	private void showAlertAndFinish(String msg){
		// Closing waits for the user to dismiss the alert, so the message stays visible until
		// then.
		Alert.showAlert(this, msg, new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				closeActivity();
			}
		});
	}
}
