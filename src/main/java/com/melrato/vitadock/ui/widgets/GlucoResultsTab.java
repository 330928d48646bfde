/*
 * A horizontal strip of three toggle buttons showing the glucose, insulin and carbohydrate results
 * of one entry, where clicking a button moves to the screen for that part. The three EventData
 * values and the therapy-form int travel between those screens as intent extras: swapScreenTo
 * writes them and setResultsFromIntent reads them back, so the tab on each screen holds the same
 * data. setCurrentActivty must be called before any click, because swapScreenTo starts the next
 * screen from that activity and finishes it. saveEnteredData writes the entries to the database.
 */
package com.melrato.vitadock.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CarboUtils;
import com.melrato.vitadock.datautils.GlucoUtils;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CarboHelper;
import com.melrato.vitadock.helpers.GlucoDataHelper;
import com.melrato.vitadock.helpers.InsulinHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CarboData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.gluco.EnterCarboTabActivity;
import com.melrato.vitadock.ui.activities.gluco.EnterInsulinTabActivity;
import com.melrato.vitadock.ui.activities.gluco.GlucoMeasurementFinishedActivity;
import com.melrato.vitadock.utils.Utils;

import java.util.Date;

public class GlucoResultsTab extends LinearLayout {
	
	/**
	 * Tab indices index mButtons and are the values compared with mSelection, so
	 * selectTab(CARBO_TAB) checks the third button.
	 */
	public final static int GLUCO_TAB = 0;
	public final static int INSULIN_TAB = 1;
	public final static int CARBO_TAB = 2;
	
	/**
	 * Extra keys shared by swapScreenTo, which writes them, and setResultsFromIntent, which reads
	 * them; both sides must use the same keys for data to survive a screen change.
	 */
	private final static String GLUCO_DATA_STRING = "gluco_event_data";
	private final static String INSULIN_DATA_STRING = "insulin_event_data";
	private final static String CARBO_DATA_STRING = "carbo_event_data";
	private final static String INSULIN_FOT_STRING = "insulin_form_of_therapy";
	
	/**
	 * -1 means the therapy form is not set; swapScreenTo adds "do_not_check_first" only when the
	 * value differs from -1.
	 */
	private int mInsulinFormOfTherapy;
	/**
	 * Index of the tab whose screen is showing; it stays -1 until selectTab, so until then every
	 * click changes screen.
	 */
	private int mSelection = -1;
	
	private EventData mGlucoData;
	private EventData mInsulinData;
	private EventData mCarboData;
	
	private ToggleButton[] mButtons;
	
	/**
	 * Activity hosting this tab; swapScreenTo starts the next screen from it and then finishes it.
	 */
	private Activity mCurrentActivity;
	
	public GlucoResultsTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.gluco_results_tab, this, true);
		
		// Button order fixes the indices: 0 glucose, 1 insulin, 2 carbo, matching the tab
		// constants.
		mButtons = new ToggleButton[] {
				(ToggleButton) findViewById(R.id.gluco_result_button),
			    (ToggleButton) findViewById(R.id.insulin_result_button),
			    (ToggleButton) findViewById(R.id.carbo_result_button)
		};
		
		mButtons[0].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onGlucoButtonClicked();
			}
		});
		
		mButtons[1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onInsulinButtonClicked();
			}
		});
		
		mButtons[2].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCarboButtonClicked();
			}
		});
		
		mInsulinFormOfTherapy = -1;
	}
	
	/**
	 * Absent extras give null data and therefore blank buttons; an absent therapy extra gives -1.
	 */
	public void setResultsFromIntent(Intent intent) {
		setGlucoData((EventData) intent.getSerializableExtra(GLUCO_DATA_STRING));
		setInsulinData((EventData) intent.getSerializableExtra(INSULIN_DATA_STRING));
		setCarboData((EventData) intent.getSerializableExtra(CARBO_DATA_STRING));
		
		mInsulinFormOfTherapy = intent.getIntExtra(INSULIN_FOT_STRING, -1);
	}
	
	/**
	 * Null clears the label; otherwise the reading is formatted in the user's glucose unit with
	 * that unit's fraction digits, then the unit text is appended. The measurement is cast to
	 * GlucoData.
	 */
	public void setGlucoData(EventData ed) {
		ToggleButton btn = mButtons[0];
		
		mGlucoData = ed;
		if (ed == null) {
			btn.setTextOn("");
			btn.setTextOff("");
		} else {
			int unit = SettingsManager.getInstance().getGlucoSettings().getUnit();
			GlucoData gd = (GlucoData)ed.getMeasurment();
			
			String text = Utils.getFormattedValue(gd.getValueInUnits(unit), GlucoUtils.getFractionDigits(unit));
			text += this.getResources().getString(GlucoDataHelper.getGlucoUnitTextID(unit));
			
			btn.setTextOn(text);
			btn.setTextOff(text);
		}
		
		// A ToggleButton applies textOn/textOff when its checked state is set, so re-setting the
		// current state makes the new label appear.
		btn.setChecked(btn.isChecked()); // refresh
	}
	
	/**
	 * Same as setGlucoData, but it uses the food unit setting and CarboUtils fraction digits.
	 */
	public void setCarboData(EventData ed) {
		ToggleButton btn = mButtons[2];
		
		mCarboData = ed;
		if (ed == null) {
			btn.setTextOn("");
			btn.setTextOff("");
		} else {
			int unit = SettingsManager.getInstance().getGlucoSettings().getFoodUnit();
			CarboData cd = (CarboData)ed.getMeasurment();
			
			String text = Utils.getFormattedValue(cd.getValueInUnit(unit), CarboUtils.getFractionDigits());
			text += this.getResources().getString(CarboHelper.getUnitTextID(unit));
			
			btn.setTextOn(text);
			btn.setTextOff(text);
		}
		
		btn.setChecked(btn.isChecked()); // refresh
	}
	
	/**
	 * Insulin has one unit text, so no unit setting is read.
	 */
	public void setInsulinData(EventData ed) {
		ToggleButton btn = mButtons[1];
		
		mInsulinData = ed;
		if (ed == null) {
			btn.setTextOn("");
			btn.setTextOff("");
		} else {
			InsulinData id = (InsulinData)ed.getMeasurment();
			
			String text = Utils.getFormattedValue(id.getValue(), InsulinUtils.getFractionDigits());
			text += this.getResources().getString(InsulinHelper.getUnitTextID());
			
			btn.setTextOn(text);
			btn.setTextOff(text);
		}
		
		btn.setChecked(btn.isChecked()); // refresh
	}
	
	public EventData getGlucoData() {
		return mGlucoData;
	}
	
	public EventData getInsulinData() {
		return mInsulinData;
	}
	
	public EventData getCarboData() {
		return mCarboData;
	}
	
	public void setInsulinFormOfTherapy(int fot) {
		mInsulinFormOfTherapy = fot;
	}
	
	public int getInsulinFormOfTherapy() {
		return mInsulinFormOfTherapy;
	}
	
	/**
	 * Uses the glucose event's date, or the current time in milliseconds when there is no glucose
	 * data.
	 */
	public long getResultsDate() {
		return (mGlucoData != null) ? mGlucoData.getDate() : (new Date()).getTime();
	}
	
	public void setCurrentActivty(Activity activity) {
		mCurrentActivity = activity;
	}
	
	/**
	 * Marks the tab of the current screen, so later clicks on it only re-check it. tabId outside
	 * 0–2 throws ArrayIndexOutOfBoundsException.
	 */
	public void selectTab(int tabId) {
		uncheckAllButtons();
		mSelection = tabId;
		mButtons[tabId].setChecked(true);
	}
	
	private void uncheckAllButtons() {
		for (ToggleButton button : mButtons) {
			button.setChecked(false);
		}
	}
	
	/**
	 * Checks this button again after the click toggled it, so the tapped tab always ends up
	 * checked; the screen changes only if another tab was selected.
	 */
	public void onGlucoButtonClicked() {
		uncheckAllButtons();
		mButtons[0].setChecked(true);
		
		if (mSelection != 0) {
			SoundManager.getInstance().play(13);
			swapScreenTo(GlucoMeasurementFinishedActivity.class);
		}
	}
	
	/**
	 * Same pattern as the glucose button, leading to the insulin entry screen.
	 */
	public void onInsulinButtonClicked() {
		uncheckAllButtons();
		mButtons[1].setChecked(true);
		
		if (mSelection != 1) {
			SoundManager.getInstance().play(13);
			swapScreenTo(EnterInsulinTabActivity.class);
		}
	}
	
	/**
	 * Same pattern, leading to the carbohydrate entry screen.
	 */
	public void onCarboButtonClicked() {
		uncheckAllButtons();
		mButtons[2].setChecked(true);
		
		if (mSelection != 2) {
			SoundManager.getInstance().play(13);
			swapScreenTo(EnterCarboTabActivity.class);
		}
	}
	
	/**
	 * Only non-null entries are added, so the next screen's getSerializableExtra returns null for
	 * the missing ones. Finishing the current activity makes screens replace one another instead
	 * of stacking.
	 */
	private void swapScreenTo(Class<?> cls) {
		Intent intent = new Intent(mCurrentActivity, cls);
		
		if (mGlucoData != null) {
			intent.putExtra(GLUCO_DATA_STRING, mGlucoData);
		}
		if (mInsulinData != null) {
			intent.putExtra(INSULIN_DATA_STRING, mInsulinData);
		}
		if (mCarboData != null) {
			intent.putExtra(CARBO_DATA_STRING, mCarboData);
		}
		
		intent.putExtra(INSULIN_FOT_STRING, mInsulinFormOfTherapy);
		
		if (mInsulinFormOfTherapy != -1) {
			intent.putExtra("do_not_check_first", true);
		}
		
		mCurrentActivity.startActivity(intent);
		mCurrentActivity.overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
		mCurrentActivity.finish();
	}
	
	/**
	 * The glucose event is always passed to addEvent; insulin and carbo are stored only when
	 * non-null. If a later addEvent throws DataBaseException, the earlier calls are not undone
	 * here.
	 */
	public static void saveEnteredData(Context ctx, EventData gluco, EventData insulinData, EventData carboData) throws DataBaseException {
		SoundManager.getInstance().play(6);
		
		MainDBManager.getInstance().addEvent(gluco);
		
		if (insulinData != null) {
			MainDBManager.getInstance().addEvent(insulinData);
		}
		
		if (carboData != null) {
			MainDBManager.getInstance().addEvent(carboData);
		}
	}

}
