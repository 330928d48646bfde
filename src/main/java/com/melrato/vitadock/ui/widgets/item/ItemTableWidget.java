/*
 * Row table view with five named panels, rounded corners, and a checked state for list selection.
 * The constructor reads corner radii and two backgrounds from XML attributes, inflates
 * R.layout.item_table_widget into itself, and wraps each panel LinearLayout in a PanelHelper.
 * PanelHelper keeps at most one child per view class in each panel, tracked in a
 * ViewsInViewGroupsCache keyed by the panel's id. ItemBinder uses this to create views once and
 * switch which one is shown. onDraw masks everything drawn with a rounded rectangle bitmap.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.utils.UtilsUI;
import com.melrato.vitadock.utils.ViewsInViewGroupsCache;

public class ItemTableWidget extends LinearLayout implements Checkable{

	/**
	 * Shared by all five panels, whose entries are kept apart only by panel id, so the panel ids
	 * must differ.
	 */
	ViewsInViewGroupsCache mLayoutViewCache;

	PanelHelper leftPanel;
	PanelHelper middleTopPanel;
	PanelHelper middleBottomPanel;
	PanelHelper rightTopPanel1;
	PanelHelper rightBottomPanel1;
	
	private Drawable mCheckedBkg;
	private Drawable mDefaultBkg;
	
	private Paint mXferPaint = new Paint();
	/**
	 * Built on the first draw and then reused, so it keeps the width and height of that draw.
	 */
	private Bitmap mRoundRect;
	private float mTopLeftRadius;
	private float mBottomLeftRadius;
	private float mTopRightRadius;
	private float mBottomRightRadius;
	
	/**
	 * Merged into the drawable state while checked, so state-list backgrounds pick their checked
	 * item.
	 */
	private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };
	
	boolean mChecked = false;

	public ItemTableWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		obtainStyle(context, attrs);
		
		mLayoutViewCache = new ViewsInViewGroupsCache();
		LayoutInflater.from(context).inflate(R.layout.item_table_widget, this,
				true);

		// Each PanelHelper finds its LinearLayout with findViewById, so the helpers must be
		// created after the inflate above.
		leftPanel = new PanelHelper(R.id.item_table_widget_leftPanel);

		middleTopPanel = new PanelHelper(R.id.item_table_widget_middleTop);
		middleBottomPanel = new PanelHelper(R.id.item_table_widget_middleBottom);

		rightTopPanel1 = new PanelHelper(R.id.item_table_widget_rightTop1);
		rightBottomPanel1 = new PanelHelper(R.id.item_table_widget_rightBottom1);
	}
	
	private void obtainStyle(Context context, AttributeSet attrs){
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RoundedCorners);
		
		// attribute indices: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right
		mTopLeftRadius = a.getDimensionPixelOffset(0, 0);
		mBottomLeftRadius = a.getDimensionPixelOffset(2, 0);
		mTopRightRadius = a.getDimensionPixelOffset(1, 0);
		mBottomRightRadius = a.getDimensionPixelOffset(3, 0);
		
		a.recycle();
		
		a = context.obtainStyledAttributes(attrs,
				R.styleable.ItemTableWidget);
		
		// Index 0 is the default background and index 1 the checked one. Neither is applied here;
		// callers use setDefaultBkg or setCheckedBkg.
		mDefaultBkg =  context.getResources().getDrawable(a.getResourceId(0, 0));
		mCheckedBkg =  context.getResources().getDrawable(a.getResourceId(1, 0));
		
		a.recycle();
		
	}

	public PanelHelper getLeftPanel() {
		return leftPanel;
	}

	public PanelHelper getMiddleTopPanel() {
		return middleTopPanel;
	}

	public PanelHelper getMiddleBottomPanel() {
		return middleBottomPanel;
	}

	public PanelHelper getRightTopPanel1() {
		return rightTopPanel1;
	}

	public PanelHelper getRightBottomPanel1() {
		return rightBottomPanel1;
	}
	
	public void setDefaultBkg(){
		this.setBackgroundDrawable(mDefaultBkg);
	}
	
	public void setCheckedBkg(){
		this.setBackgroundDrawable(mCheckedBkg);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
        if (this.mRoundRect == null) {
            this.mRoundRect = UtilsUI.createRoundRectBitmap(getWidth(), getHeight(), mTopLeftRadius, mTopRightRadius, mBottomLeftRadius, mBottomRightRadius);
            // DST_IN keeps the already drawn pixels only where the mask is opaque, which cuts the
            // corners away.
            this.mXferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }
        canvas.drawBitmap(mRoundRect, 0, 0, mXferPaint);
    }
	
	@Override
	public boolean isChecked() {
        return mChecked;
    }
	
	@Override
    public void setChecked(boolean checked) {
    	 // Only a real change refreshes the drawable state.
    	 if (mChecked != checked) {
             mChecked = checked;
             refreshDrawableState();
         }
    }

	@Override
	public void toggle() {
        setChecked(!mChecked);
    }
	
	 @Override
	    protected int[] onCreateDrawableState(int extraSpace) {
	        // Asks for one extra slot, so state_checked can be merged in without overflowing the
	        // array.
	        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	        if (isChecked()) mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	        return drawableState;
	    }
	
	 @Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Pushes the current state, including checked, to the background and redraws; a background
		// must already be set.
		getBackground().setState(getDrawableState());
		invalidate();

	}
	/**
	 * An inner class rather than a static one, so findViewById and the cache resolve against the
	 * enclosing ItemTableWidget.
	 */
	public class PanelHelper {

		LinearLayout mPanel;

		public PanelHelper(int panelId) {
			mPanel = (LinearLayout) findViewById(panelId);
		}

		/**
		 * Ignores null, and adds v only if the panel has no cached view of the same class yet, so
		 * a second view of one class is never added.
		 */
		public void setView(View v) {
			if (v == null) {
				return;
			}
			View iv = mLayoutViewCache.getViewFromViewGroup(mPanel.getId(),
					v.getClass());
			if (iv == null) {
				mLayoutViewCache.addViewToViewGroup(mPanel.getId(), v);
				mPanel.addView(v);
			}
		}

		public void setGravity(int gravity) {
			mPanel.setGravity(gravity);
		}

		/**
		 * Returns null when no view of viewClass has been set for this panel.
		 */
		public View getView(Class<? extends View> viewClass) {
			return mLayoutViewCache.getViewFromViewGroup(mPanel.getId(),
					viewClass);
		}

		public void setVisibleAndRestGone(Class<? extends View> viewClass) {
			mLayoutViewCache.setVisibleByIdGoneRest(mPanel.getId(), viewClass);
		}

		public void setAllVisibleGone() {
			mLayoutViewCache.setAllVisibleGone(mPanel.getId());
		}

		public LinearLayout getPanel() {
			return mPanel;
		}

	}

}
