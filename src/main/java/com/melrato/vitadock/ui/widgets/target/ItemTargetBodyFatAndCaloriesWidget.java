/*
 * Small row widget that inflates its own layout and shows body fat percentage and calories from a
 * TargetData. It writes "-" when a value is missing.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

public class ItemTargetBodyFatAndCaloriesWidget extends LinearLayout {
	ProfileData mProfileData;
	
	public ItemTargetBodyFatAndCaloriesWidget(Context ctx) {
		super(ctx);
		// The layout is attached to this widget, so the findViewById calls below search the
		// inflated views.
		LayoutInflater.from(ctx).inflate(R.layout.item_target_body_fat_and_calories_widget, this, true);
		mProfileData = ProfileManager.getInstance().getCurrentLoggedProfile();
	}
	
	public void setBodyFat(TargetData targetData) {
		double bodyFat = targetData.getBodyFatPercentage(); 
		VDTextView fatTV = (VDTextView) findViewById(R.id.item_target_body_fat_and_calories_widget_body_fat);
		// Only a negative value counts as missing, so a body fat of 0 is shown as a number.
		if(bodyFat < 0) { 
			fatTV.setText("-");
		} else {
			fatTV.setText(Utils.getFormattedValue(bodyFat, TargetUtils.getBodyFatPercentageValueFractionDigits()));
		}
	}
	
	public void setKcal(EventData eventData,TargetData targetData) {
		VDTextView tv = (VDTextView) findViewById(R.id.item_target_body_fat_and_calories_widget_kcal);
		double kCal = targetData.getKcal();
		// Unlike body fat, zero or negative calories show "-", and positive values are printed
		// with no fraction digits.
		if(kCal > 0) {
			tv.setText(Utils.getFormattedValue(kCal, 0));
		} else {
			tv.setText("-");
		}
	}
}
