/*
 * Shows the diary of activity-tracker events: it limits the shared diary screen to the tracker
 * event type and fills its bubbles and data box with step, calorie, active-time and sleep-time
 * values. Two adapters feed the vertical list and the horizontal paired view. Both read the row
 * after each event in the cursor, pass it to the step bubble as the previous event, and then move
 * the cursor back. The horizontal adapter shows events in pairs through setResultUI, which
 * inflates the bubble stub, fills or empties it, and then inflates the data box.
 */
package com.melrato.vitadock.ui.activities.tracker;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.activities.common.DiaryActivity;
import com.melrato.vitadock.ui.widgets.tracker.KcalBubble;
import com.melrato.vitadock.ui.widgets.tracker.TrackerBubble;
import com.melrato.vitadock.ui.widgets.tracker.TrackerDetails;
import com.melrato.vitadock.utils.Alert;

import junit.framework.Assert;

public class TrackerDiaryActivity extends DiaryActivity
{
	
	/* ****************************************************************************************************************
	 * 
	 * Lifecycle
	 * 
	 * ****************************************************************************************************************
	 */
	
	@Override
	public void onCreate(Bundle aSavedInstanceState)
	{
		// The delete button from the shared diary layout is hidden for this diary; the null check
		// covers layouts that don't contain it.
		super.onCreate(aSavedInstanceState);
		if(findViewById(R.id.diary_delete_btn_id)!=null)
			findViewById(R.id.diary_delete_btn_id).setVisibility(View.GONE);
	}
	
	/* ****************************************************************************************************************
	 * 
	 * UI Setting
	 * 
	 * ****************************************************************************************************************
	 */
	
	/* ****************************************************************************************************************
	 * Layout IDs
	 */
	
	@Override
	protected int getBubbleViewId()
	{
		return R.layout.tracker_list_bubble;
	}
	
	@Override
	protected int getDataBoxId()
	{
		return R.layout.tracker_diary_databox;
	}
	
	/* ****************************************************************************************************************
	 * UI Filling
	 */
	
	@Override
	protected void fillDataBox(View aDataBox, EventData aEventData)
	{
		// The base class fills the common fields first; the steps below hide the daytime field and
		// append the tracker-specific views.
		super.fillDataBox(aDataBox, aEventData);
		
		
		// A single params instance, with the configured side margins and centred gravity, is
		// shared by the date view and by every icon and text added below.
		LinearLayout.LayoutParams lLayoutParamss = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lLayoutParamss.setMargins(getResources().getInteger(R.integer.diary_landscape_bubble_icon_margin), 0, getResources().getInteger(R.integer.diary_landscape_bubble_icon_margin), 0);
		lLayoutParamss.gravity = Gravity.CENTER;

		aDataBox.findViewById(R.id.diary_result_daytime).setVisibility(View.GONE);
		aDataBox.findViewById(R.id.diary_result_date).setLayoutParams(lLayoutParamss);

		
		TrackerData lData = null;
		
		// aEventData may be null; then no measurement is read, and the details panel is given
		// blank objects instead.
		if(aEventData != null)
			lData = (TrackerData)aEventData.getMeasurment();
		
		// The details panel is looked up in the activity, not in the data box, so it is filled
		// only when the current layout contains it.
		TrackerDetails lTrackerDetails = ((TrackerDetails)findViewById(R.id.tracker_details));

		if(lTrackerDetails != null)
		{
			if(lData != null)
			{
				lTrackerDetails.displayTrackerData(aEventData,lData);
			}
			else
			{
				// Fresh EventData and TrackerData objects are passed instead of null, so
				// displayTrackerData always receives real objects.
				lTrackerDetails.displayTrackerData(new EventData(), new TrackerData());
			}
		}

		LinearLayout lResultContainer = (LinearLayout)aDataBox.findViewById(R.id.diary_result_container);

		if(lResultContainer != null)
		{
			if(lData != null)
			{
				// Appends, in this order, a running icon, the active duration, a divider line, a
				// bed icon and the sleep duration. Active time uses the unrounded hour format and
				// sleep time the rounded one, both with the hour suffix.
				ImageView lIconRunning = new ImageView(this);
				lIconRunning.setLayoutParams(lLayoutParamss);
				lIconRunning.setImageDrawable(getResources().getDrawable(R.drawable.icon_man_running));
				lResultContainer.addView(lIconRunning);

				TextView lActiveMinute = new TextView(this);
				lActiveMinute.setLayoutParams(lLayoutParamss);
				lActiveMinute.setTextSize(getResources().getInteger(R.integer.diary_landscape_box_text_size));
				lActiveMinute.setText(TrackerHelper.getHourDurationWithoutRounded(lData.getDurationActivityValue(), getResources().getString(R.string.hour_shortcut)));
				lResultContainer.addView(lActiveMinute);

				ImageView lImageVerticalLine = new ImageView(this);
				lImageVerticalLine.setLayoutParams(lLayoutParamss);
				lImageVerticalLine.setImageDrawable(getResources().getDrawable(R.drawable.line_vertical));
				lResultContainer.addView(lImageVerticalLine);

				ImageView lIconBed = new ImageView(this);
				lIconBed.setLayoutParams(lLayoutParamss);
				lIconBed.setImageDrawable(getResources().getDrawable(R.drawable.icon_bed));
				lResultContainer.addView(lIconBed);

				TextView lDeactiveMinute = new TextView(this);
				lDeactiveMinute.setLayoutParams(lLayoutParamss);
				lDeactiveMinute.setTextSize(getResources().getInteger(R.integer.diary_landscape_box_text_size));
				lDeactiveMinute.setText(TrackerHelper.getHourDurationRounded(lData.getDurationSleepValue(), getResources().getString(R.string.hour_shortcut)));
				lResultContainer.addView(lDeactiveMinute);
			}
		}
		else
		{
			// When the data box has no result container, the left divider line is hidden instead.
			aDataBox.findViewById(R.id.diary_result_line_vertical_left).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void fillBubbleView(View aBubbleView, EventData aEventData)
	{
		// The two-argument form is disabled, because tracker bubbles also need the previous event;
		// every caller in this class uses the three-argument overload.
		throw new RuntimeException("You must use fillBubbleView(View, EventData, EventData) in TrackerDiaryActivity.");
	}
	
	/**
	 * Fills the step bubble from the TrackerData in aEventData and passes it aEventData2 as the
	 * previous event, which may be null. aEventData must be non-null and hold a TrackerData, or
	 * the cast fails. The kcal bubble gets the calorie value truncated to int, or is marked
	 * invalid when no kcal value is set.
	 */
	protected void fillBubbleView(View aBubbleView, EventData aEventData, EventData aEventData2)
	{
		TrackerBubble lTrackerBubble = (TrackerBubble)aBubbleView.findViewById(R.id.tracker_bubble);
		KcalBubble lTrackerKcalBubble = (KcalBubble)aBubbleView.findViewById(R.id.tracker_kcal_bubble);

		TrackerData lTrackerData = (TrackerData)aEventData.getMeasurment();

		lTrackerBubble.setReportedValue(lTrackerData, lTrackerData.getStepsValue());
		lTrackerBubble.setPreviousData(aEventData2);

		if(lTrackerData.isKcalSet())
		{
			lTrackerKcalBubble.setReportedValue(lTrackerData,(int)lTrackerData.getCaloriesValue(), aEventData.getDate());
		}
		else
			lTrackerKcalBubble.setReportedValueInvalid();
	}
	
	/**
	 * Marks both the step and kcal bubbles invalid; setResultUI uses this for slots that have no
	 * event.
	 */
	@Override
	protected void emptyBubbleView(View aBubbleView)
	{
		TrackerBubble lTrackerBubble = (TrackerBubble)aBubbleView.findViewById(R.id.tracker_bubble);
		KcalBubble lTrackerKcalBubble = (KcalBubble)aBubbleView.findViewById(R.id.tracker_kcal_bubble);	

		lTrackerBubble.setReportedValueInvalid();
		lTrackerKcalBubble.setReportedValueInvalid();
	}
	
	/* ****************************************************************************************************************
	 * Header
	 */
	
	@Override
	protected int getHeaderTextId()
	{
		return R.string.tracker_diary_header;
	}
	
	/* ****************************************************************************************************************
	 * 
	 * DB
	 * 
	 * ****************************************************************************************************************
	 */
	
	@Override
	protected int getEventType()
	{
		return CommonConstants.TYPE_TRACKER;
	}
	
	
	/* ****************************************************************************************************************
	 * 
	 * Adapters
	 * 
	 * ****************************************************************************************************************
	 */
	
	@Override
	protected VerticalTrackerDiaryAdapter getVerticalAdapter(Cursor aCursor)
	{
		// The vertical adapter is built once and kept in mVerticalAdapter, so the cursor passed on
		// later calls is ignored here; the horizontal adapter is built anew on every call.
		if(mVerticalAdapter == null)
			mVerticalAdapter = new VerticalTrackerDiaryAdapter(this, aCursor);

		return (VerticalTrackerDiaryAdapter) mVerticalAdapter;
	}

	@Override
	protected HorizontalTrackerDiaryAdapter getHorizontalAdapter(Cursor aCursor)
	{
		return new HorizontalTrackerDiaryAdapter(this, aCursor);
	}

	/* ****************************************************************************************************************
	 * UI Setting
	 */
	
	private void setResultUI(View aResultView, EventData aEventData, EventData aEventData2)
	{
		// The stub is inflated first so the bubble views exist before they are filled. A null
		// aEventData empties the bubble, and the data box is inflated in either case.
		inflateBubbleStub(aResultView);

		if(aEventData == null)
		{
			emptyBubbleView(aResultView);
		}
		else
		{
			fillBubbleView(aResultView, aEventData, aEventData2);
		}

		inflateDatabox(aResultView, aEventData);
		
	}
	
	/* ****************************************************************************************************************
	 * Adapter
	 */
	
	protected class VerticalTrackerDiaryAdapter extends VerticalDiaryAdapter
	{
		
		/* ****************************************************************************************************************
		 * 
		 * Constructor
		 * 
		 * ****************************************************************************************************************
		 */
		
		public VerticalTrackerDiaryAdapter(Context aContext, Cursor aCursor)
		{
			super(aContext, aCursor);
		}
		
		/* ****************************************************************************************************************
		 * 
		 * UI Filling
		 * 
		 * ****************************************************************************************************************
		 */
		
		@Override
		public void bindView(View aView, Context aContext, Cursor aCursor)
		{
			try
			{
				// Reads the event at the cursor's position, then reads the following row for the
				// previous event and steps back, so the adapter finds the cursor where it expects
				// it.
				EventData lEventData = MainDBManager.getInstance().getEvent(aCursor);
				EventData lEventDataPrevious = null;
				if(aCursor.moveToNext())
				{
					lEventDataPrevious = MainDBManager.getInstance().getEvent(aCursor);
					aCursor.moveToPrevious();
				}
				fillBubbleView(aView, lEventData, lEventDataPrevious);
			}
			catch(DataBaseException sEx)
			{
				// A database error shows an alert, and the view is left unfilled.
				Alert.showExceptionAlert(TrackerDiaryActivity.this, sEx);
			}
		}
		
	}
	
	protected class HorizontalTrackerDiaryAdapter extends HorizontalDiaryAdapter
	{
		
		/* ****************************************************************************************************************
		 * 
		 * Constructor
		 * 
		 * ****************************************************************************************************************
		 */
		
		public HorizontalTrackerDiaryAdapter(Context aContext, Cursor aCursor)
		{
			super(aContext, aCursor);
		}
		
		/* ****************************************************************************************************************
		 * 
		 * getView
		 * 
		 * ****************************************************************************************************************
		 */
		
		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup parent)
		{
			View lView = null;
						
			try
			{
				lView = aConvertView;
				if(lView == null)
				{
					// With no view to recycle, the two-slot layout is inflated without attaching
					// it, because the list adds the returned view itself.
					LayoutInflater lInflater = LayoutInflater.from(TrackerDiaryActivity.this);
					lView = lInflater.inflate(R.layout.diary_double_result_stub, parent, false);
				}
				
				EventData[] lResultsToDisplay = null;
				EventData lResultsPrevious = null;
				
				// Each item is a pair of events; index 1 may be null when the pair holds only one
				// event.
				lResultsToDisplay = (EventData[]) getItem(aPosition);
				
				// The event after the pair is read from the row after mCur's current position, and
				// then the cursor is stepped back. A read failure shows an alert and leaves the
				// previous event null.
				if(mCur.moveToNext())
				{
					try
					{
						lResultsPrevious = MainDBManager.getInstance().getEvent(mCur);
					}
					catch(DataBaseException sEx)
					{
						Alert.showExceptionAlert(TrackerDiaryActivity.this, sEx);
					}
					mCur.moveToPrevious();
				}
				// The left slot compares its event with the right one; the right slot compares
				// with the event read after the pair.
				setResultUI(lView.findViewById(R.id.diary_result_group_left), lResultsToDisplay[0], lResultsToDisplay[1]);
				setResultUI(lView.findViewById(R.id.diary_result_group_right), lResultsToDisplay[1], lResultsPrevious);
				
				// The right slot has already been emptied by setResultUI; disabling it also turns
				// off its enabled state.
				if(lResultsToDisplay[1] == null) // empty
					lView.findViewById(R.id.diary_result_group_right).setEnabled(false);
			}
			catch(Resources.NotFoundException sExcept)
			{
				Assert.assertTrue("Resources.NotFoundException " + sExcept.getMessage(), true);
				// A missing resource yields an empty FrameLayout, so the list still receives a
				// view for this position.
				lView = new FrameLayout(TrackerDiaryActivity.this);
			}
			
			return lView;
		}
	}
}
