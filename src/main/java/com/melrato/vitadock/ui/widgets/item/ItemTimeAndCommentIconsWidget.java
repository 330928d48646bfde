/*
 * Compact row widget that shows an event's time and up to three comment icons, for food time, mood
 * and activity. Each setter maps an integer code to a drawable for its ImageView through
 * UtilsUI.getImageViewAndSetImage. Any code not listed passes -1 in place of a drawable id, which
 * hideAllIcons relies on for all three icons.
 */
package com.melrato.vitadock.ui.widgets.item;

import android.content.Context;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.UtilsUI;

import java.text.DateFormat;

public class ItemTimeAndCommentIconsWidget extends LinearLayout {

	protected DateFormat mTimeFormat;

	/**
	 * This Context-only constructor is the one ItemBinder's reflective createViewInPanel looks up
	 * with getConstructor(Context.class).
	 */
	public ItemTimeAndCommentIconsWidget(Context context) {
		super(context);
		inflate(context, R.layout.item_time_and_comment_icons_widget, this);
		// Follows the user's system 12 or 24 hour setting.
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(context);
	}

	/**
	 * Always reports this fixed id, whatever setId was given.
	 */
	@Override
	public int getId() {
		return R.id.item_time_and_comment_icons_widget;
	}

	/**
	 * time is in epoch milliseconds; DateFormat.format accepts the boxed Long as a Number and
	 * treats it as a date.
	 */
	public void setTime(long time) {
		VDTextView tv = (VDTextView) findViewById(R.id.item_time_and_comment_icons_widget_time_field);
		tv.setText(formatTime(time));
	}

	private String formatTime(long time) {
		return mTimeFormat.format(time);
	}

	public void setFoodIcon(int foodTime) {
		switch (foodTime) {
		case 0:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_food_field,
					R.drawable.icon_apple, this);
			break;

		case 1:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_food_field,
					R.drawable.icon_applecore, this);
			break;
		default:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_food_field, -1,
					this);
			break;
		}
	}

	/**
	 * Mood codes run from 0 to 2; negative or larger values fall to the -1 case.
	 */
	public void setMoodIcon(int mood) {
		switch (mood) {
		case 0:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_mood_field,
					R.drawable.icon_smile, this);
			break;

		case 1:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_mood_field,
					R.drawable.icon_face, this);
			break;
		case 2:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_mood_field,
					R.drawable.icon_sad, this);
			break;
		default:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_mood_field, -1,
					this);
			break;
		}

	}

	/**
	 * Activity codes run from 0 to 3; any other value falls to the -1 case.
	 */
	public void setActivityIcon(int activ) {
		switch (activ) {
		case 0:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_activity_field,
					R.drawable.icon_sick, this);
			break;

		case 1:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_activity_field,
					R.drawable.icon_bed, this);
			break;
		case 2:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_activity_field,
					R.drawable.icon_man, this);
			break;
		case 3:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_activity_field,
					R.drawable.icon_man_running, this);
			break;
		default:
			UtilsUI.getImageViewAndSetImage(getContext(),
					R.id.item_time_and_comment_icons_widget_activity_field, -1,
					this);
			break;
		}
	}

	/**
	 * -1 reaches the default branch of all three setters.
	 */
	public void hideAllIcons() {
		setFoodIcon(-1);
		setMoodIcon(-1);
		setActivityIcon(-1);
	}
}
