/*
 * Shows a diary of target events, drawing each one as a weight bubble compared against an older
 * entry, plus a BMI bubble. The vertical adapter binds one cursor row per list item and peeks at
 * the next row for the previous entry. The horizontal adapter lays out two events side by side,
 * each through setResultUI, which inflates the bubble stub, fills or empties it, then inflates the
 * data box. Both adapters step the shared cursor forward and back, so it is back on its row before
 * binding ends.
 */
package com.melrato.vitadock.ui.activities.target;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.activities.common.DiaryActivity;
import com.melrato.vitadock.ui.widgets.target.BMIBubble;
import com.melrato.vitadock.ui.widgets.target.TargetBubble;
import com.melrato.vitadock.ui.widgets.target.TargetDetails;
import com.melrato.vitadock.utils.Alert;

import junit.framework.Assert;

public class TargetDiaryActivity extends DiaryActivity {

	@Override
	protected int getDataBoxId() {
		return R.layout.target_diary_databox;
	}
	
	@Override
	protected void fillDataBox(View result, EventData ed) {
		super.fillDataBox(result, ed);
		// The details view is looked up in the activity's layout, not inside result, after the
		// superclass has filled the box.
		TargetDetails tac = (TargetDetails)findViewById(R.id.target_details);
		if (tac != null) {
			if (ed != null) {
				TargetData data = (TargetData)ed.getMeasurment();
				tac.displayTargetData(ed,data);
			} else {
				// With no event, empty models are passed so the details view still gets something
				// to display.
				tac.displayTargetData(new EventData(),new TargetData());
			}
		}
	}

	@Override
	protected int getBubbleViewId() {
		return R.layout.target_list_bubble;
	}
	
	@Override
	protected void fillBubbleView(View v, EventData ed) {
		// A target bubble needs the previous entry, so this class only calls the three-argument
		// overload.
		throw new RuntimeException("You must use fillBubbleView(View, EventData, EventData) in TargetDiaryActivity.");
	}
	
	protected void fillBubbleView(View v, EventData ed, EventData previousData) {
		TargetBubble bubble = (TargetBubble)v.findViewById(R.id.target_bubble);
		BMIBubble bmi = (BMIBubble)v.findViewById(R.id.bmi_bubble);
		TargetData data = (TargetData)ed.getMeasurment();
        // The bubble gets both the raw data and the weight converted to the unit from the target
        // settings.
        bubble.setReportedValue(data, data.getWeightInUnits(SettingsManager.getInstance().getTargetSettings().getUnit()));
        bubble.setPreviousData(previousData);
        // An unset BMI marks the BMI bubble invalid, so a reused view is not left showing another
        // entry's value.
        if(data.isBmiSet()) {
	        bmi.setReportedValue(data, data.getBmi(), ed.getDate());
        } else {
        	bmi.setReportedValueInvalid();
        }
	}
	
	@Override
	protected void emptyBubbleView(View v) {
		TargetBubble bubble = (TargetBubble)v.findViewById(R.id.target_bubble);
		BMIBubble bmi = (BMIBubble)v.findViewById(R.id.bmi_bubble);
		bubble.setReportedValueInvalid();
		bmi.setReportedValueInvalid();
	}

	@Override
	protected int getHeaderTextId() {
		return R.string.target_diary_header;
	}
	
	@Override
	protected int getEventType() {
		return CommonConstants.TYPE_TARGET;
	}

	@Override
	protected VerticalTargetDiaryAdapter getVerticalAdapter(Cursor cur) {
		// The vertical adapter is built once and cached, so later calls ignore their cursor, while
		// a new horizontal adapter is built on every call.
		if (mVerticalAdapter == null) {
			mVerticalAdapter = new VerticalTargetDiaryAdapter(this,cur);
		}
		return (VerticalTargetDiaryAdapter)mVerticalAdapter;
	}

	@Override
	protected HorizontalTargetDiaryAdapter getHorizontalAdapter(Cursor cur) {
		return new HorizontalTargetDiaryAdapter(this,cur);
	}
	
	private void setResultUI(View v, EventData ed, EventData previousData) {
		// The stub must be inflated first, because the bubble views are found inside v.
		inflateBubbleStub(v);		
		if (ed == null) {
			emptyBubbleView(v);
		} else {
			fillBubbleView(v,ed, previousData);
		}
		inflateDatabox(v,ed);
	}

	protected class VerticalTargetDiaryAdapter extends VerticalDiaryAdapter {

		public VerticalTargetDiaryAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		@Override
		public void bindView(View v, Context context, Cursor cur) {
			try {
				EventData ed = MainDBManager.getInstance().getEvent(cur);
				EventData previousData = null;
				// the next row holds the older entry, used for the trend
				if (cur.moveToNext()) {
					previousData = MainDBManager.getInstance().getEvent(cur);
					// Stepping back restores the row being bound; on the last row moveToNext
					// fails, previousData stays null and the oldest entry has no comparison.
					cur.moveToPrevious();
				}
				fillBubbleView(v,ed,previousData);
			} catch (DataBaseException dbe) {
				Alert.showExceptionAlert(TargetDiaryActivity.this, dbe);
			}
		}
	}
	
	protected class HorizontalTargetDiaryAdapter extends HorizontalDiaryAdapter {

		public HorizontalTargetDiaryAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			try {
				if (convertView == null) {
					LayoutInflater inflater = LayoutInflater.from(TargetDiaryActivity.this);
					v = inflater.inflate(R.layout.diary_double_result_stub, parent, false);
				} else {
					v = convertView;
				}
				EventData[] data = (EventData[])getItem(position);
				EventData previousData = null;
				// The left event is compared with the right one, and the right event with the row
				// after the cursor's current position.
				if (mCur.moveToNext()) {
					try {
						previousData = MainDBManager.getInstance().getEvent(mCur);
					} catch (DataBaseException dbe) {
						// On a read failure an alert is shown and the right event is drawn without
						// a previous entry.
						Alert.showExceptionAlert(TargetDiaryActivity.this, dbe);
					}
					mCur.moveToPrevious();
				}
				
				setResultUI(v.findViewById(R.id.diary_result_group_left), data[0], data[1]);
				setResultUI(v.findViewById(R.id.diary_result_group_right), data[1], previousData);
				if (data[1] == null) {
					// A pair with no second event still fills the right group through
					// emptyBubbleView, then disables it.
					v.findViewById(R.id.diary_result_group_right).setEnabled(false);
				}

				
			} catch (Resources.NotFoundException nfe) {
				Assert.assertTrue("Resources.NotFoundException " + nfe.getMessage(), true);
				// A missing resource yields an empty FrameLayout in place of the row.
				return new FrameLayout(TargetDiaryActivity.this);
			}
			return v;
		}
	}

}
