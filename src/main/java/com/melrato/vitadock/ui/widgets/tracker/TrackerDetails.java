/*
 * Compound view that inflates the tracker details layout into itself and fills its fields from one
 * tracker reading. displayTrackerData handles two cases. For a valid event it shows activity time,
 * sleep time, the step-goal percentage, and sleep quality text and icon. For an invalid event it
 * shows dashes and a default face icon. An optional background drawable comes from the first
 * TargetDetails styleable attribute.
 */
package com.melrato.vitadock.ui.widgets.tracker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TrackerData;
import com.melrato.vitadock.ui.widgets.VDTextView;

public class TrackerDetails extends LinearLayout {

	public TrackerDetails(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated in the constructor so the child views exist before
		// displayTrackerData looks them up.
		inflater.inflate(R.layout.tracker_details, this, true);
		
		extractAttributes(context, attrs);
	}


	public void extractAttributes(Context ctx, AttributeSet attrs)
	{
		// Index 0 of the TargetDetails styleable is used as the background drawable when present.
		TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.TargetDetails, 0, 0);
		
		if (a.hasValue(0))	
			setBackgroundDrawable(a.getDrawable(0));
		

		// Returns the TypedArray for reuse; it must not be read after this call.
		a.recycle();
	}
	
	public void displayTrackerData(EventData ed, TrackerData trackerData) {

		SettingsManager.getInstance().getTargetSettings().getUnit();
		
		VDTextView tracker_activated = ((VDTextView)findViewById(R.id.tracker_activated));
		VDTextView tracker_deactivated = ((VDTextView)findViewById(R.id.tracker_deactivated));
		VDTextView tracker_goal = ((VDTextView)findViewById(R.id.tracker_goal));
		VDTextView tracker_sleep_quality = ((VDTextView)findViewById(R.id.tracker_sleep_quality));
		ImageView tracking_sleep_icon = ((ImageView)findViewById(R.id.tracking_sleep_icon));

		if (ed.isValid()) {
			// Activity time uses the unrounded hour format, while sleep time below uses the
			// rounded one.
			tracker_activated.setText(TrackerHelper.getHourDurationWithoutRounded(trackerData.getDurationActivityValue(), getResources().getString(R.string.hour_shortcut)));
			tracker_deactivated.setText(TrackerHelper.getHourDurationRounded(trackerData.getDurationSleepValue(), getResources().getString(R.string.hour_shortcut)));
			// %.0f rounds the percentage to a whole number, e.g. 87.6 shows as "88 %".
			tracker_goal.setText(String.format("%.0f %s", TrackerHelper.getPercentageSteps(trackerData.getStepsValue()),"%"));
			
            // The same quality lookup chooses both the text and the icon, so the two always agree.
            tracker_sleep_quality.setText(getResources().getString(TrackerHelper.SLEEP_QUALITY.getQuality(trackerData.getSleepQualityValue()).getText()));
            tracking_sleep_icon.setImageDrawable(getResources().getDrawable(TrackerHelper.SLEEP_QUALITY.getQuality(trackerData.getSleepQualityValue()).getIconID()));
        } else {
			// An invalid event replaces every text field with a dash, so no values remain from an
			// earlier call.
			tracker_activated.setText("-");
			tracker_sleep_quality.setText("-");
            tracker_goal.setText("-");
            tracker_deactivated.setText("-");

            tracking_sleep_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_face));
		}
	}

}
