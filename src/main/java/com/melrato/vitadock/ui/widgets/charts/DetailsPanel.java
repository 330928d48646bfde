/*
 * Linear layout showing the details of one selected event: its date, time, comment text, up to
 * three comment icons, a chart-chosen result layout and a chart-specific legend. Its child views
 * are inflated at construction except in the layout editor, so the show methods need a runtime
 * instance. Minimum width and height read from XML are kept in fields and enforced again after the
 * normal measure pass. The chart decides which layouts appear in the two view selectors and fills
 * them.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.CommentHelper;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.layouts.ViewSelector;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Panel displaying details (if provided). Such details include event comment, icons, etc.
 * 
 *
 */
public class DetailsPanel extends LinearLayout {
	
	private int mMinWidth;
	private int mMinHeight;
	
	/**
	 * Duration in milliseconds of both fade animations.
	 */
	private static final int DEFAULT_HIDE_ANIMATION_TIME = 500;
	
	private ViewSelector mResultSelector;
	private ViewSelector mLegendSelector;
	private VDTextView mDateLabel;
	private VDTextView mHourLabel;
	private VDTextView mCommentLabel;
	
	private ImageView[] mIconViews;
	
	private Animation mFadeInAnim;
	private Animation mFadeOutAnim;

	public DetailsPanel(Context context) {
		super(context);
		initialize(context, null);
	}

	public DetailsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
		// Measures normally, then raises each side to its minimum; for example, a measured 80x40
		// with minimums 120 and 0 becomes 120x40, since a zero minimum imposes nothing.
		super.onMeasure(aWidthMeasureSpec, aHeightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int minWidth = getMinWidth();
		int minHeight = getMinHeight();
		
		// Enforce the minimum size constraints, if set
		if (minHeight > 0 && height < minHeight) {
			height = minHeight;
		}
		if (minWidth > 0 && width < minWidth) {
			width = minWidth;
		}
		setMeasuredDimension(width, height);
	}
	
	private void initialize(Context ctx, AttributeSet attrs) {
		if (attrs != null) {
			// Attribute indices 0 and 1 hold the minimum width and height in pixels, rounded,
			// defaulting to 0. They go through the overridden setters so the fields used by
			// onMeasure are filled.
			TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.MinumumSizeConstraits);
			setMinimumWidth(Math.round(ta.getDimension(0, 0)));
			setMinimumHeight(Math.round(ta.getDimension(1, 0)));
			ta.recycle();
		}
		
		// The editor preview gets no inflated children or animations, so the label and selector
		// fields stay null there.
		if (!isInEditMode()) {
			LayoutInflater.from(ctx).inflate(R.layout.stats_details_panel, this, true);
			
			mDateLabel = (VDTextView)findViewById(R.id.stats_panel_day);
			mHourLabel = (VDTextView)findViewById(R.id.stats_panel_hour);
			mCommentLabel = (VDTextView)findViewById(R.id.stats_panel_comment);
			
			mLegendSelector = (ViewSelector)findViewById(R.id.stats_panel_legend);
			mResultSelector = (ViewSelector)findViewById(R.id.stats_panel_result);
			
			mIconViews = new ImageView[] {
					(ImageView)findViewById(R.id.stats_panel_result_icon_1),
					(ImageView)findViewById(R.id.stats_panel_result_icon_2),
					(ImageView)findViewById(R.id.stats_panel_result_icon_3)
			};
			
			mFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
			mFadeOutAnim.setDuration(DEFAULT_HIDE_ANIMATION_TIME);
			// Fill-after keeps the final alpha, so the fade-out leaves the view transparent rather
			// than snapping back.
			mFadeOutAnim.setFillAfter(true);
			
			mFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
			mFadeInAnim.setDuration(DEFAULT_HIDE_ANIMATION_TIME);
			mFadeInAnim.setFillAfter(true);
		}
	}


	/**
	 * Invalidates the panel to show data for provided Data object
	 * 
	 * @param chart Chart providing the result layout
	 * @param data Data object which details will be shown
	 */
	public void showResult(Chart chart, EventData data) {
		if (data != null) {
			Date date = new Date(data.getDate());
			// Medium-length date in the default locale; the time of day comes separately from
			// Utils.formatTime.
			DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
			String dayText = dateFormat.format(date);
			
			String hourText = Utils.formatTime(date.getTime(), getContext());
			mDateLabel.setText(dayText);
			mHourLabel.setText(hourText);
			
			// Update comment section
			CommentData comment = data.getComment();
			
			// The comment must not be null here, since its text is read without a check.
			mCommentLabel.setText(comment.getText());
			// Null or empty text hides the comment label entirely rather than leaving a blank
			// line.
			if ((comment.getText() != null) && (comment.getText().compareTo("") != 0)) {
				mCommentLabel.setVisibility(View.VISIBLE);
			} else {
				mCommentLabel.setVisibility(View.GONE);
			}
			CommentHelper.setIcons(mIconViews, null, comment, false, View.GONE);
			
			// Reads the visibility that CommentHelper left on each icon; the container is hidden
			// only when none is visible.
			boolean allGone = true;
			for (int i = 0; i < mIconViews.length; i++) {
				if (mIconViews[i].getVisibility() == View.VISIBLE) {
					allGone = false;
					break;
				}
			}
			if (allGone) {
				findViewById(R.id.result_icon_container).setVisibility(View.GONE);
			} else {
				findViewById(R.id.result_icon_container).setVisibility(View.VISIBLE);
			}
			
			// The separator is hidden only when both the icon row and the comment are hidden.
			if (allGone && (mCommentLabel.getVisibility() == View.GONE)) {
				findViewById(R.id.comments_separator).setVisibility(View.GONE);
			} else {
				findViewById(R.id.comments_separator).setVisibility(View.VISIBLE);
			}
			// The selector must switch views first, because the chart fills the view it returns.
			View newLayout = mResultSelector.showView(chart.getResultLayoutId());
			chart.fillResultLayout(data, newLayout);
		}
	}

	/**
	 * Show data displayed by current chart - generally chart specific label, legend
	 * information, etc.
	 * @param chart Details will be shown for this chart
	 */
	public void showChartData(Chart chart) {
		int legendLayoutId = chart.getVerticalLegendLayoutId();
		// A value of -1 means the chart has no vertical legend, so every legend view is hidden.
		if (legendLayoutId == -1) {
			mLegendSelector.hideAllViews();
		} else {
			View legendView = mLegendSelector.showView(legendLayoutId);
			chart.setLegendView(legendView);
		}
	}

	public int getMinWidth() {
		return mMinWidth;
	}

	public int getMinHeight() {
		return mMinHeight;
	}

	@Override
	public void setMinimumHeight(int aMinimumHeight) {
		// Stored so onMeasure can enforce it; the framework's own minimum is still set as well.
		mMinHeight = aMinimumHeight;
		super.setMinimumHeight(aMinimumHeight);
	}

	@Override
	public void setMinimumWidth(int aMinimumWidth) {
		mMinWidth = aMinimumWidth;
		super.setMinimumWidth(aMinimumWidth);
	}
}
