/*
 * Shows a swipeable diary of stored events of one type, read from the database through a single
 * cursor that runs from the earliest possible time up to now; subclasses supply the event type,
 * header text and bubble layout, and fill the bubbles. In portrait each gallery item is one event
 * and a shared data box below the gallery shows the selected event; in landscape each item is a
 * page of two events, each with its own bubble and data box. The cursor is shared by the adapters,
 * the selection listeners, the calendar jump and the delete path, so methods that move it either
 * restore its position or re-seek it from the static selected-row index. Deleting events, with
 * optional recording of server ids, switches to empty placeholder adapters once no rows remain,
 * and closing the screen after a delete asks the sync manager to auto-sync.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.CommentHelper;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.RemovedEventDataServerId;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.widgets.Dock;
import com.melrato.vitadock.ui.widgets.PopupCancelPlayer;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.Utils;

import java.util.Calendar;

import junit.framework.Assert;

abstract public class DiaryActivity extends VitadockActivity {

	/**
	 * Landscape adapter that pairs cursor rows into pages: page p shows rows 2p and 2p+1.
	 */
	protected class HorizontalDiaryAdapter extends DiaryAdapter {

		protected Cursor mCur;

		public HorizontalDiaryAdapter(Context ctx, Cursor c) {
			super(ctx, c);
			mCur = c;
		}

		/**
		 * Left empty because getView below builds each page itself and never calls the
		 * CursorAdapter newView/bindView path.
		 */
		public void bindView(View view, Context context, Cursor cursor) {

		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return null;
		}

		public int getCount() {
			// Rounds up so an odd row count still gets a last page with only a left event, e.g. 5
			// rows give (5+1)/2 = 3 pages; with no rows or no cursor one page is reported.
			return (mCur != null) && (mCur.getCount() > 0) ? (mCur.getCount() + 1) / 2 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					LayoutInflater li = LayoutInflater.from(DiaryActivity.this);
					convertView = li.inflate(R.layout.diary_double_result_stub, parent, false);
				}
				EventData[] eventDatas = (EventData[]) getItem(position);
				// Both halves go through setResultUI, which inflates the bubble and data box stubs
				// inside this page view before filling them.
				setResultUI(convertView.findViewById(R.id.diary_result_group_left), eventDatas[0]);
				setResultUI(convertView.findViewById(R.id.diary_result_group_right), eventDatas[1]);
				// in case the second one is enabled, but it is null => disable
				// it
				if (eventDatas[1] == null) {
					convertView.findViewById(R.id.diary_result_group_right).setEnabled(false);
				}
				return convertView;
			} catch (Resources.NotFoundException nfe) {
				Assert.assertTrue("Resources.NotFoundException " + nfe.getMessage(), true);
			}
			// If a layout resource is missing, an empty FrameLayout is returned so the gallery
			// still gets a view.
			return new FrameLayout(DiaryActivity.this);

		}

		// get two items
		@Override
		public Object getItem(int position) {
			// Returns the pair of events for a page instead of the cursor row CursorAdapter would
			// return. The loop reads at most two rows starting at position*2 and stops early when
			// moveToNext fails, e.g. with 5 rows page 2 reads row 4 only and leaves slot 1 null. A
			// read failure shows an alert and returns whatever was filled so far.
			EventData[] eds = null;
			eds = new EventData[2];
			mCur.moveToPosition(position * 2);
			int i = 0;
			try {
				do {
					EventData ed = MainDBManager.getInstance().getEvent(mCur);
					eds[i] = ed;
					i++;
				} while ((i < 2) && mCur.moveToNext());
			} catch (Exception e) {
				Alert.showExceptionAlert(DiaryActivity.this, e);
			}

			return eds;
		}

	}

	/**
	 * Portrait adapter: one cursor row per gallery item, inflated from the subclass bubble layout
	 * and filled by fillBubbleView.
	 */
	protected class VerticalDiaryAdapter extends DiaryAdapter {

		public VerticalDiaryAdapter(Context ctx, Cursor c) {
			super(ctx, c);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			try {
				EventData ed = MainDBManager.getInstance().getEvent(cursor);
				fillBubbleView(view, ed);
			} catch (DataBaseException e) {
				Alert.showExceptionAlert(DiaryActivity.this, e);
			}
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			try {
				LayoutInflater li = LayoutInflater.from(DiaryActivity.this);
				return li.inflate(getBubbleViewId(), parent, false);
			} catch (Resources.NotFoundException nfe) {
				Assert.assertTrue("Resources.NotFoundException " + nfe.getMessage(), true);
			}
			return new FrameLayout(DiaryActivity.this);
		}
	}

	/**
	 * Single placeholder item shown in portrait when no events exist, drawn by emptyBubbleView.
	 */
	private class VerticalEmptyDiaryAdapter extends BaseAdapter {

		public VerticalEmptyDiaryAdapter() {
		}

		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					LayoutInflater li = LayoutInflater.from(DiaryActivity.this);
					convertView = li.inflate(getBubbleViewId(), parent, false);
				}
				emptyBubbleView(convertView);
				return convertView;
			} catch (Resources.NotFoundException nfe) {
				Assert.assertTrue("Resources.NotFoundException " + nfe.getMessage(), true);
			}
			return new FrameLayout(DiaryActivity.this);

		}
	}

	/**
	 * Single placeholder page shown in landscape when no events exist; both halves are emptied and
	 * the page is disabled.
	 */
	private class HorizontalEmptyDiaryAdapter extends BaseAdapter {

		public HorizontalEmptyDiaryAdapter() {
		}

		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (convertView == null) {
					LayoutInflater li = LayoutInflater.from(DiaryActivity.this);
					convertView = li.inflate(R.layout.diary_double_result_stub, parent, false);
				}
				setResultUI(convertView.findViewById(R.id.diary_result_group_left), null);
				setResultUI(convertView.findViewById(R.id.diary_result_group_right), null);
				convertView.setEnabled(false);
				return convertView;
			} catch (Resources.NotFoundException nfe) {
				Assert.assertTrue("Resources.NotFoundException " + nfe.getMessage(), true);
			}
			return new FrameLayout(DiaryActivity.this);

		}
	}

	/**
	 * Base of both cursor adapters; creating one clears the deleted-events flag read by
	 * closeActivity.
	 */
	private abstract class DiaryAdapter extends CursorAdapter {

		public DiaryAdapter(Context ctx, Cursor c) {
			super(ctx, c);
			mWasAnyEventDeleted = false;
		}

	}

	private VDTextView mPageIndicator;
	
	private ImageView mLeftArrow;
	private ImageView mRightArrow;
		
	private Cursor mCursor;
	private Gallery mGallery;
	private View mDataGroup;

	/**
	 * Cursor row of the current selection, kept static so it survives recreation of the activity
	 * (e.g. on rotation); in landscape it holds the left row of the selected page. Reset to 0 in
	 * closeActivity.
	 */
	private static int sLastBubbleIndex = 0;
	private static final String NO_PAGES_INDICATOR_VALUE = "0/0";
	protected VerticalDiaryAdapter mVerticalAdapter;
	private VDButton mDeleteBtn;
	private VDButton mCalendarBtn;
	
	/**
	 * Set after a successful delete; closeActivity then hands off to the sync manager before
	 * finishing.
	 */
	private boolean mWasAnyEventDeleted;

	/**
	 * Builds one half of a landscape page: the bubble stub is inflated and filled or emptied, then
	 * the data box stub is inflated and filled, with null producing the empty data box.
	 */
	private void setResultUI(View view, EventData ed) {
		inflateBubbleStub(view);
		if (ed == null) {
			emptyBubbleView(view);
		} else {
			fillBubbleView(view, ed);
		}
		inflateDatabox(view, ed);
	}

	/**
	 * Layout comes from getDataBoxId so subclasses can swap the data box; a ViewStub can only be
	 * inflated once, so this must run on a freshly inflated page.
	 */
	protected void inflateDatabox(View view, EventData ed) {
		ViewStub databox = (ViewStub) view.findViewById(R.id.diary_databox_stub);
		databox.setLayoutResource(getDataBoxId());
		databox.inflate();

		fillDataBox(view, ed);
	}

	protected void inflateBubbleStub(View view) {
		ViewStub bubble = (ViewStub) view.findViewById(R.id.diary_bubble_stub);
		int bubbleViewId = getBubbleViewId();
		bubble.setLayoutResource(bubbleViewId);
		bubble.inflate();
	}

	protected abstract void emptyBubbleView(View v);

	protected abstract void fillBubbleView(View v, EventData aData);

	protected void fillDataBox(View v, EventData aData) {
		CommentHelper.fillDataBox(v, aData, this);
	}

	abstract protected int getBubbleViewId();

	abstract protected int getEventType();

	abstract protected int getHeaderTextId();

       /**
        * Blinks a view and then hides it: the alpha runs 0 to 1 for 500 ms and, with 5 repeats in
        * reverse mode, plays 6 times (3 s), ending at alpha 0, after which the end listener sets
        * GONE.
        */
       protected void startBlinkAnimationForView(final View aView) 
       {
             aView.setVisibility(View.VISIBLE);
             Animation blinkAnim = new AlphaAnimation(0.0f, 1.0f);
             blinkAnim.setDuration(ARROW_ANIMATION_BLINK_DURATION);
             blinkAnim.setRepeatCount(ARROW_ANIMATION_BLINK_REPEAT);
             blinkAnim.setRepeatMode(Animation.REVERSE);
             aView.startAnimation(blinkAnim);

             blinkAnim.setAnimationListener(new AnimationListener() 
             {
            	 @Override
            	 public void onAnimationStart(Animation animation) 
            	 {
            	 }

            	 @Override
            	 public void onAnimationRepeat(Animation animation) 
            	 {
            	 }

            	 @Override
            	 public void onAnimationEnd(Animation animation) 
            	 {
            		 aView.setVisibility(View.GONE);
            	 }
             });
       }
    
    

    private static final int ARROW_ANIMATION_BLINK_DURATION = 500;
    private static final int ARROW_ANIMATION_BLINK_REPEAT = 5;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);

		VDTextView headerTitle = (VDTextView) findViewById(R.id.header_text_title_id);
		headerTitle.setText(getHeaderTextId());

		mPageIndicator = (VDTextView) findViewById(R.id.diary_page_indicator);
		mDeleteBtn = (VDButton) findViewById(R.id.diary_delete_btn_id);
		mCalendarBtn = (VDButton) findViewById(R.id.diary_calendar_btn_id);
		mLeftArrow = (ImageView)findViewById(R.id.diary_left_arrow);
		mRightArrow  = (ImageView)findViewById(R.id.diary_right_arrow);

		mGallery = (Gallery) findViewById(R.id.result_list);

		try {
			// Loads every event of the subclass type dated up to now; the same cursor backs the
			// adapters, the calendar range and deletion until onDestroy closes it.
			mCursor = MainDBManager.getInstance().getCursorFromRange(new int[] { getEventType() },
					Long.MIN_VALUE, System.currentTimeMillis(), true, true);
		} catch (DataBaseException e) {
			Alert.showExceptionAlert(this, e);
		}

		startManagingCursor(mCursor);

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {

			// In portrait the data box lives once in the activity layout, below the gallery, and
			// is refilled on each selection.
			ViewStub vs = (ViewStub) findViewById(R.id.diary_databox_stub);
			vs.setLayoutResource(getDataBoxId());
			vs.inflate();
			mDataGroup = findViewById(R.id.diary_result_group);

			if (mCursor.getCount() > 0) {

				mGallery.setAdapter(getVerticalAdapter(mCursor));

				mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						mDataGroup.setVisibility(View.VISIBLE);
						sLastBubbleIndex = position;
						EventData ed = null;
						try {
							int oldPos = mCursor.getPosition();
							mCursor.moveToPosition(position);
							ed = MainDBManager.getInstance().getEvent(mCursor);
							fillDataBox(mDataGroup, ed);
							mCursor.moveToPosition(oldPos);
						} catch (DataBaseException dbe) {
							dbe.printStackTrace();
						}
						if (mCursor.getCount() > 0) {
							mPageIndicator.setText((mGallery.getCount() - position) + "/" + mGallery.getCount());
						} else {
							mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
						}
						setArrowVisibility(position);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						mDataGroup.setVisibility(View.INVISIBLE);
						mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
					}
				});
			} else {
				setUIWhenEmptyDataInVerticalOrientation(false);
			}
		} // orientation portrait
		else { 
			if (mCursor.getCount() > 0) {
				mGallery.setAdapter(getHorizontalAdapter(mCursor));
	
				mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
	
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Stores the left row of the selected page so onResume, the calendar and
						// delete can map back to a cursor row, e.g. page 2 maps to row 4.
						sLastBubbleIndex = position * 2;
						if (mCursor.getCount() > 0) {
							mPageIndicator.setText((mGallery.getCount() - position) + "/" + mGallery.getCount());
						} else {
							mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
						}
						
						setArrowVisibility(position);
					}
	
					public void onNothingSelected(AdapterView<?> arg0) {
						mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
					}
				});
			} else {
				setUIWhenEmptyDataInHorizontalOrientation();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Swaps in the placeholder page and disables the buttons; setArrowVisibility(0) hides both
	 * arrows because the placeholder adapter has one item.
	 */
	private void setUIWhenEmptyDataInHorizontalOrientation() {
		mGallery.setAdapter(new HorizontalEmptyDiaryAdapter());
		mDeleteBtn.setEnabled(false);
		mCalendarBtn.setEnabled(false);
		setArrowVisibility(0);
		mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
	}

	/**
	 * Portrait equivalent of the empty-state switch; the data box is filled with null. When
	 * animated, both buttons share one fade-out animation and become INVISIBLE only when it ends.
	 */
	private void setUIWhenEmptyDataInVerticalOrientation(boolean aAnimated) {
		mGallery.setAdapter(new VerticalEmptyDiaryAdapter());
		fillDataBox(mDataGroup, null);
		setArrowVisibility(0);
		mPageIndicator.setText(NO_PAGES_INDICATOR_VALUE);
		mDeleteBtn.setEnabled(false);
		mCalendarBtn.setEnabled(false);
		if (aAnimated) {
			final Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation aAnimation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation aAnimation) {
				}
				
				@Override
				public void onAnimationEnd(Animation aAnimation) {
					mDeleteBtn.setVisibility(View.INVISIBLE);
					mCalendarBtn.setVisibility(View.INVISIBLE);					
				}
			});
			mDeleteBtn.startAnimation(ani);
			mCalendarBtn.startAnimation(ani);
		} else {
			mDeleteBtn.setVisibility(View.INVISIBLE);
			mCalendarBtn.setVisibility(View.INVISIBLE);	
		}		
	}

	/**
	 * Re-runs the arrow hint for the current selection; called on resume and on every touch down.
	 */
	public void animateArrows() {
		setArrowVisibility(mGallery.getSelectedItemPosition());
	}
	
	
	@Override
	protected void onDestroy() {
		// The cursor is released from activity management before it is closed.
		stopManagingCursor(mCursor);
		mCursor.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the stored selection; landscape divides by two to turn a row index into a page
		// index, e.g. row 5 becomes page 2.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mGallery.setSelection(sLastBubbleIndex);
		} else {
			mGallery.setSelection(sLastBubbleIndex / 2);
		}
		
		animateArrows();
	}

	/**
	 * Left arrow blinks unless the first item is selected, right arrow unless the last one is;
	 * otherwise the arrow's animation is cleared and it is hidden. With one item both are hidden.
	 */
	private void setArrowVisibility(int galleryPos) {
		if (galleryPos > 0) {
			startBlinkAnimationForView(mLeftArrow); 
		}
		else {
			mLeftArrow.clearAnimation();
			mLeftArrow.setVisibility(View.GONE);			
		}
		
		if (galleryPos < mGallery.getCount() - 1) {
			startBlinkAnimationForView(mRightArrow); 
		}
		else {
			mRightArrow.clearAnimation();	
			mRightArrow.setVisibility(View.GONE);
		}
	}

	public void back() {
		closeActivity();
	}

	@Override
	public void onBackPressed() {
		// When a dock bar exists, it is hidden first and the screen closes only when its hide
		// animation ends.
		Dock dock = (Dock)findViewById(R.id.dock_bar);
		if (dock != null) {
			dock.hide(new AnimationListener() {
				public void onAnimationEnd(android.view.animation.Animation animation) {
					back();
				};
				public void onAnimationRepeat(android.view.animation.Animation animation) {};
				public void onAnimationStart(android.view.animation.Animation animation) {};
			}); 
		}
		else 
			back();
	}
	
	public void home(View view) {

		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		closeActivity();
	}

	public void close(View view) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		closeActivity();
	}

	/**
	 * Shared exit path for back, home and close. It clears the stored selection so the next diary
	 * opens at the first item and, after deletions, triggers the sync manager before finishing.
	 */
	private void closeActivity() {
		sLastBubbleIndex = 0;
				
		if (mWasAnyEventDeleted) {
			SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
		}
		
		finish();
		overridePendingTransition(R.anim.fade_and_zoom_in, R.anim.fade_and_zoom_out);
	}

	public void onLeftPressed(View aView) {
		SoundManager.getInstance().play(13);
		// Sends a synthetic D-pad key to the gallery so it moves by one item using its own scroll
		// animation.
		mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
	}

	public void onRightPressed(View aView) {
		SoundManager.getInstance().play(13);
		mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
	}

	/**
	 * Every touch on the screen is fed to the gallery first, so swipes outside it still scroll the
	 * diary; normal dispatch then continues.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGallery.onTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			animateArrows();
		}
		return super.dispatchTouchEvent(ev);
	}

	protected int getDataBoxId() {
		return R.layout.diary_databox;
	}

	/**
	 * Subclasses may override to supply their own adapter types.
	 */
	protected VerticalDiaryAdapter getVerticalAdapter(Cursor c) {
		// One vertical adapter is cached.
		// In landscape it is never created.
		if (mVerticalAdapter == null) {
			mVerticalAdapter = new VerticalDiaryAdapter(this, c);
		}
		return mVerticalAdapter;
	}

	protected HorizontalDiaryAdapter getHorizontalAdapter(Cursor c) {
		return new HorizontalDiaryAdapter(this, c);
	}

	/**
	 * Collects the calendar bounds from the shared cursor: the selected event's time, the end of
	 * the month of the first row and the start of the month of the last row. The cursor position
	 * is restored before launching, since the helpers move it. The first row is treated as the
	 * latest event and the last row as the earliest.
	 */
	public void showHideCalendar(View v) {
		int oldPos = mCursor.getPosition();
		long currentTime = goToCurrentAndGetTime();
		long maxEventDate = getEndDayOfMonth(goToFirstCursorAndGetTime());
		long minEventDate = getStartDayOfMonth(goToLastCursorAndGetTime());
		mCursor.moveToPosition(oldPos);
		startCalendarActivity(currentTime, maxEventDate, minEventDate);

	}

	/**
	 * Only the day of month is changed, so an instant on the 17th becomes the same clock time on
	 * the 1st of that month.
	 */
	private long getStartDayOfMonth(long minEventDate) {
		Calendar cal = Utils.getCalendar();
		cal.setTimeInMillis(minEventDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		minEventDate = cal.getTimeInMillis();
		return minEventDate;
	}

	/**
	 * Uses the month's actual length, e.g. day 28 for February in a non-leap year and 31 for
	 * March.
	 */
	private long getEndDayOfMonth(long maxEventDate) {
		Calendar cal = Utils.getCalendar();
		cal.setTimeInMillis(maxEventDate);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		maxEventDate = cal.getTimeInMillis();
		return maxEventDate;
	}

	private long goToLastCursorAndGetTime() {
		long minEventDate;
		mCursor.moveToLast();
		minEventDate = Utils.getTimeFloor(mCursor.getLong(mCursor.getColumnIndex("EVENT_DATE")));
		return minEventDate;
	}

	private long goToFirstCursorAndGetTime() {
		long maxEventDate;
		mCursor.moveToFirst();
		// One millisecond is taken off the value from Utils.getTimeCeil for the first row.
		maxEventDate = Utils.getTimeCeil(mCursor.getLong(mCursor
				.getColumnIndex("EVENT_DATE"))) - 1;
		return maxEventDate;
	}

	private long goToCurrentAndGetTime() {
		// Positions the cursor on the selected row; in landscape this is the left event of the
		// selected page.
		mCursor.moveToPosition(sLastBubbleIndex);
		long currentTime = Utils.getTimeFloor(mCursor.getLong(mCursor
				.getColumnIndex("EVENT_DATE")));
		return currentTime;
	}

	private void startCalendarActivity(long currentTime, long maxEventDate, long minEventDate) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("minCalDate", minEventDate);
		intent.putExtra("maxCalDate", maxEventDate);
		intent.putExtra("typeOfData", new int[] { getEventType() });
		intent.putExtra("selectedDayInMilis", currentTime);
		// The calendar returns the chosen day through onActivityResult under this request code.
		startActivityForResult(intent, CALENDAR_ACTIVITY_REQUEST_CODE);
		overridePendingTransition(R.anim.slide_up, 0);
	}

	public static final int CALENDAR_ACTIVITY_REQUEST_CODE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The calendar reports a chosen day with RESULT_CANCELED plus a "selectedDayInMilis"
		// extra; other results are ignored.
		if (requestCode == CALENDAR_ACTIVITY_REQUEST_CODE && resultCode == RESULT_CANCELED && data != null) {
			if (data.hasExtra("selectedDayInMilis")) {
				long targetDay = data.getLongExtra("selectedDayInMilis", 0);
				// +1 Day is required to catch any event of target day...
				long nextDay = Utils.addCalendarFieldValueToTime(targetDay, Calendar.DAY_OF_MONTH, 1);

				// Days outside the cursor's event range are only logged. Otherwise the date of the
				// row the cursor is on decides the search: a target day at or before it searches
				// forward, a later one backward, within [targetDay, nextDay).
				if (CalendarActivity.CursorCalendarHelper.isInEventListRange(mCursor, targetDay)) {
					long currentEventDate = mCursor.getLong(mCursor
							.getColumnIndex("EVENT_DATE"));
					boolean isForwardDirection = targetDay <= currentEventDate;

					int pos;
					if (isForwardDirection) {
						pos = CalendarActivity.CursorCalendarHelper.findFirstIterateForward(mCursor, targetDay,
								nextDay);
					} else {
						pos = CalendarActivity.CursorCalendarHelper.findFirstIterateBackward(mCursor, targetDay,
								nextDay);
					}
					final int[] posArray = new int[1];
					if (pos != -1) {
						/*
						 * Move the array[0] value of pos because variable pos
						 * is not final and not accessible in Runnable class.
						 */
						posArray[0] = pos;
						// Posted so the selection is applied on the gallery's message queue;
						// landscape divides by two to turn the found row into its page.
						mGallery.post(new Runnable() {
							public void run() {
								mGallery.setSelection(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? posArray[0] : posArray[0] / 2, true);
							}
						});
						Log.i(CommonConstants.DEBUG_LOG_TAG, "FOUND AT POSTITION:" + pos);
					}

				} else {
					Log.i(CommonConstants.DEBUG_LOG_TAG, "OUT OF EVENTS RANGE");
				}
			}
		}
	}

	private static final int DIALOG_DELETE_MEASUREMENT_CONFIRMATION = 55501;

	@Override
	protected Dialog onCreateDialog(final int aDialogId) {

		Dialog dialog;

		switch (aDialogId) {
		case DIALOG_DELETE_MEASUREMENT_CONFIRMATION:
			String message = this.getResources().getString(R.string.delete_measurement_confirmation);
			AlertDialog alert = new AlertDialog.Builder(this)
					.setMessage(message)
					.setIcon(null)
					.setPositiveButton(this.getResources().getString(R.string.common_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									SoundManager.getInstance().play(6);
									deleteSelectedMesurement();
								}
							})
					.setNegativeButton(this.getResources().getString(R.string.common_no), new PopupCancelPlayer())
					.create();
			// The confirmation can only be dismissed by its buttons; Yes plays a sound and deletes
			// the selected event.
			alert.setCanceledOnTouchOutside(false);
			dialog = alert;
			break;
		
		default:
			dialog = super.onCreateDialog(aDialogId);
			break;
		}

		return dialog;
	}

	public void delete(View v) {
		showVitadockDialog(DIALOG_DELETE_MEASUREMENT_CONFIRMATION);
	}

	/**
	 * Moves the shared cursor to the stored selected row and reads its id, so in landscape the
	 * left event of the page is deleted.
	 */
	private long getSelectedEventId() {
		mCursor.moveToPosition(sLastBubbleIndex);
		return mCursor.getLong(mCursor.getColumnIndex("_id"));
	}

	private void deleteSelectedMesurement() {
		try {			
			// Only for a signed-in user, and only when the event carries a non-empty server id, is
			// that id recorded for removal on the server.
			if (SyncManager.getInstance().hasUserSignedIn()) {
				// The delete reads the row id from the shared cursor. The event's
				// server id is recorded before the local row is removed, so a later sync can
				// delete it remotely.
				EventData eventData = MainDBManager.getInstance().getEvent(getSelectedEventId());
				if (eventData.getEventServerId() != null && eventData.getEventServerId().length() > 0) {
					RemovedEventDataServerId removedEventDataServerId = new RemovedEventDataServerId(eventData.getType(), eventData.getEventServerId());
					MainDBManager.getInstance().addToRemovedEventServerIdTable(removedEventDataServerId);
				}
			}			
			
			MainDBManager.getInstance().deleteEvent(getSelectedEventId());			
			// Requery refreshes the cursor so adapters built on it see the deletion; the flag is
			// set only if the delete succeeded.
			mCursor.requery();
			mWasAnyEventDeleted = true;
		} catch (DataBaseException e) {
			e.printStackTrace();
		}
		// Checked even after a failed delete; when no rows remain the screen switches to the empty
		// placeholder for the current orientation, animating the buttons away only in portrait.
		if (mCursor.getCount() == 0) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setUIWhenEmptyDataInVerticalOrientation(true);
			} else {
				setUIWhenEmptyDataInHorizontalOrientation();
			}
		}
	}
}
