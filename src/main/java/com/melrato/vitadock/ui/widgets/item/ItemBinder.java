/*
 * Fills one list row's two item tables from an EventData. bind looks up the tables and the date
 * label inside the row view, stores them with the event in fields, and then runs a fixed sequence
 * of panel hooks that subclasses override. Panel content is created lazily:
 * getViewFromPanelAndSetVisibility reuses the view of a given class already cached for a panel, or
 * else builds one by reflection or by inflating a layout. It then asks the panel to show that view
 * and hide the rest. The fields are overwritten on each bind, so one instance can serve many rows
 * in turn, but only one bind at a time.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.models.CommentData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.UtilsUI;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import junit.framework.Assert;

/**
 * Provides all UI mapping for event data
 */
public abstract class ItemBinder {

	/**
	 * Reassigned from the current row view on every bind, so they always point at the row being
	 * bound.
	 */
	protected ItemTableWidget mFirstTable;
	protected ItemTableWidget mSecondTable;
	protected VDTextView mDateTv;

	protected Context mCtx;
	protected EventData mEd;
	protected DateFormat mWeekdayFormat;
	protected DateFormat mDateFormat;

	public ItemBinder(Context ctx) {
		mCtx = ctx;
		// Follows the device's short date setting, while the EEEE pattern below gives the full
		// weekday name in the default locale.
		mDateFormat = android.text.format.DateFormat.getDateFormat(ctx);
		mWeekdayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
	}

	/**
	 * mEd and the table fields must be set before bindDate and the panel hooks run, because every
	 * hook reads them. c is accepted but not read in this class.
	 */
	public void bind(EventData ed, boolean isFirstItemOfDay, View view,
			Context ctx, Cursor c) {
		mFirstTable = (ItemTableWidget) view
				.findViewById(R.id.item_fisrt_table);
		mSecondTable = (ItemTableWidget) view
				.findViewById(R.id.item_second_table);
		mDateTv = (VDTextView) view.findViewById(R.id.item_date);

		// Replaces the constructor's context, so drawables and newly created panel views use the
		// context of the current bind.
		mCtx = ctx;
		mEd = ed;

		bindDate(isFirstItemOfDay);

		bindFirstTableMiddleTopPanel();
		bindFirstTableMiddleBottomPanel();
		bindFirstTableRightTopPanel1();
		bindFirstTableRightBottomPanel1();

		bindSecondTableMiddleBottomPanel();
		bindSecondTableMiddleTopPanel();
		bindSecondTableRightTopPanel1();
		bindSecondTableRightBottomPanel1();
	}

	/**
	 * Only the first row of a day shows the header: the weekday name, a comma and space, then the
	 * short date, both taken from the same event time. Other rows use GONE, so the label takes no
	 * space.
	 */
	protected void bindDate(boolean isFirstItemOfDay) {
		if (isFirstItemOfDay) {
			mDateTv.setVisibility(View.VISIBLE);
			mDateTv.setText(mWeekdayFormat.format(mEd.getDate()) + ", "
					+ mDateFormat.format(mEd.getDate()));
		} else {
			mDateTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the drawable with resource id id into the panel's ImageView, creating that view on
	 * first use, and asks the panel to show it and hide the rest.
	 */
	protected void bindFirstTableLeftPanel(int id) {
		ImageView iv = (ImageView) getViewFromPanelAndSetVisibility(
				mFirstTable.getLeftPanel(), ImageView.class);
		iv.setImageDrawable(mCtx.getResources().getDrawable(id));
	}

	/**
	 * Subclasses must supply the first table's upper right panel; it is the only abstract hook
	 * that bind calls.
	 */
	protected abstract void bindFirstTableRightTopPanel1();

	/**
	 * With no comment attached, the time is still shown but all three icons are hidden. Otherwise
	 * the mood, food time and activity codes choose the icons.
	 */
	protected void bindFirstTableMiddleTopPanel() {
		ItemTimeAndCommentIconsWidget itemTimeAndIconsPanel = (ItemTimeAndCommentIconsWidget) getViewFromPanelAndSetVisibility(
				mFirstTable.getMiddleTopPanel(),
				ItemTimeAndCommentIconsWidget.class);

		itemTimeAndIconsPanel.setTime(mEd.getDate());
		CommentData cd = mEd.getComment();
		if (cd != null) {
			itemTimeAndIconsPanel.setMoodIcon(cd.getMood());
			itemTimeAndIconsPanel.setFoodIcon(cd.getFoodTime());
			itemTimeAndIconsPanel.setActivityIcon(cd.getActivity());
		} else {
			itemTimeAndIconsPanel.hideAllIcons();
		}
	}

	/**
	 * A missing comment passes null text to UtilsUI.formatTextView rather than skipping the call.
	 */
	protected void bindFirstTableMiddleBottomPanel() {
		VDTextView tv = (VDTextView) getViewFromPanelAndSetVisibility(
				mFirstTable.getMiddleBottomPanel(), VDTextView.class);
		String commentStr = null;
		if (mEd.getComment() != null) {
			commentStr = mEd.getComment().getText();
		}
		UtilsUI.formatTextView(tv, commentStr, -1, Color.BLACK);

		setAutoScrollText(tv);
	}

	/**
	 * A marquee only runs on a single-line, horizontally scrolling view that is selected, so all
	 * four calls are needed for long comments to scroll instead of wrap.
	 */
	protected void setAutoScrollText(VDTextView tv) {
		tv.setSingleLine();
		tv.setHorizontallyScrolling(true);
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setSelected(true);
	}

	/**
	 * By default this hides every view in the panel; a subclass overrides it to show content.
	 */
	protected void bindFirstTableRightBottomPanel1() {
		mFirstTable.getRightBottomPanel1().setAllVisibleGone();
	}

	/**
	 * The second-table hooks do nothing by default. A subclass that uses the second table
	 * overrides them and can switch it on with setTablesVisibility.
	 */
	protected void bindSecondTableMiddleBottomPanel() {
		return;
	}

	protected void bindSecondTableLeftPanel(int id) {
		ImageView imageView = (ImageView) getViewFromPanelAndSetVisibility(
				mSecondTable.getLeftPanel(), ImageView.class);
		imageView.setImageDrawable(mCtx.getResources().getDrawable(id));
	}

	protected void bindSingleValueInitInFirstTableRightTopPanel1(
			String valueStr, String unitStr, int valueColor) {
		bindSingleValueUnitInPanel(mFirstTable.getRightTopPanel1(), valueStr,
				unitStr, valueColor);
	}

	/**
	 * Inflates R.layout.item_value_unit_widget on first use, so that layout's root must be an
	 * ItemValueUnitWidget or the assertion in createViewInPanel fails.
	 */
	protected void bindSingleValueUnitInPanel(ItemTableWidget.PanelHelper panel,
			String value, String unit, int valueColor) {
		ItemValueUnitWidget itemValueUnitWidget = (ItemValueUnitWidget) getViewFromPanelAndSetVisibility(
				panel, ItemValueUnitWidget.class,
				R.layout.item_value_unit_widget);

		itemValueUnitWidget.setValue(value, valueColor);
		itemValueUnitWidget.setUnit(unit);
	}

	/**
	 * Hidden tables use GONE, so they give up their space in the row.
	 */
	protected void setTablesVisibility(boolean isFisrtTableVisible,
			boolean isSecondTableVisible) {
		setViewVisibiility(mFirstTable, isFisrtTableVisible);
		setViewVisibiility(mSecondTable, isSecondTableVisible);
	}
	
	protected void bindSecondTableMiddleTopPanel(){
		return;
	}
	
	protected void bindSecondTableRightTopPanel1(){
		return;
	}
	
	protected void bindSecondTableRightBottomPanel1(){
		return;
	}

	private void setViewVisibiility(View view, boolean isVisible) {
		if (isVisible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the panel's view of exactly viewClass, creating it through its Context-only
	 * constructor if absent. It returns null only when creation fails, and in that case the
	 * panel's visibility is left untouched.
	 */
	protected View getViewFromPanelAndSetVisibility(ItemTableWidget.PanelHelper panel,
			Class<? extends View> viewClass) {
		View view = panel.getView(viewClass);

		if (view == null) {
			view = createViewInPanel(panel, viewClass);
		}

		if (view != null) {
			panel.setVisibleAndRestGone(viewClass);
		}

		return view;
	}

	/**
	 * Same lookup, but a missing view is inflated from layout instead of constructed.
	 */
	protected View getViewFromPanelAndSetVisibility(ItemTableWidget.PanelHelper panel,
			Class<? extends View> viewClass, int layout) {
		View view = panel.getView(viewClass);

		if (view == null) {
			view = createViewInPanel(panel, viewClass, layout);
		}

		if (view != null) {
			panel.setVisibleAndRestGone(viewClass);
		}

		return view;
	}

	/**
	 * Each reflection failure is reported through Alert and yields null. panel.setView is skipped
	 * because it comes after the failing call.
	 */
	private View createViewInPanel(ItemTableWidget.PanelHelper panel,
			Class<? extends View> viewClass) {
		View view = null;
		try {
			view = (View) viewClass.getConstructor(Context.class).newInstance(
					mCtx);
			panel.setView(view);
		} catch (IllegalArgumentException e) {
			Alert.showExceptionAlert(mCtx, e);
		} catch (SecurityException e) {
			Alert.showExceptionAlert(mCtx, e);
		} catch (InstantiationException e) {
			Alert.showExceptionAlert(mCtx, e);
		} catch (IllegalAccessException e) {
			Alert.showExceptionAlert(mCtx, e);
		} catch (InvocationTargetException e) {
			Alert.showExceptionAlert(mCtx, e);
		} catch (NoSuchMethodException e) {
			Alert.showExceptionAlert(mCtx, e);
		}
		return view;
	}

	private View createViewInPanel(ItemTableWidget.PanelHelper panel,
			Class<? extends View> viewClass, int layout) {
		// Inflated against the panel to get its layout params but not attached (false);
		// panel.setView then adds it and registers it in the cache.
		View view = LayoutInflater.from(mCtx).inflate(layout,
				panel.getPanel(), false);

		// junit's assertEquals throws AssertionFailedError unless the layout root is exactly
		// viewClass; a subclass does not match.
		Assert.assertEquals(view.getClass(), viewClass);

		panel.setView(view);

		return view;
	}
}
