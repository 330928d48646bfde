/*
 * Inflates a vertical detail panel and fills it with the body composition values of one target
 * event: muscle, body fat, kcal, body water and bone mass. Each value is written as "-" when the
 * event is invalid or the value is negative. Bone mass is shown as stones plus pounds when the
 * settings unit is 2, and the extra stones views are hidden otherwise.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;

/**
 * Custom Widget for displaying a Target data details
 *
 */
public class TargetDetails extends LinearLayout {

	public TargetDetails(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with attachToRoot true, so the detail views become children of this layout and
		// displayTargetData can find them with findViewById.
		inflater.inflate(R.layout.target_details, this, true);
		this.extractAttributes(context, attrs);
	}

	public void extractAttributes(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.TargetDetails, 0, 0);
		// Index 0 is the first attribute of the TargetDetails styleable; without a value the
		// default background is kept.
		if(ta.hasValue(0)) {
			this.setBackgroundDrawable(ta.getDrawable(0));
		}
		// The TypedArray must be recycled once read; nothing is taken from it after this.
		ta.recycle();
	}

	/**
	 * The unit is read from settings on each call, so calling this again after a unit change
	 * redraws values, labels and stones visibility; views are looked up every time rather than
	 * cached.
	 */
	public void displayTargetData(EventData ed, TargetData td) {
		final int unit = SettingsManager.getInstance().getTargetSettings().getUnit();
		// Get the TextViews:
		final VDTextView muscleTV = (VDTextView)findViewById(R.id.target_details_muscle_weight);
		final VDTextView fatTV = (VDTextView)findViewById(R.id.target_details_body_fat);
		final VDTextView kCalTv = (VDTextView)findViewById(R.id.target_details_kcal);
		final VDTextView waterTV = (VDTextView)findViewById(R.id.target_details_water_percent);
		final VDTextView boneTV = (VDTextView)findViewById(R.id.target_details_bone_mass);
		final VDTextView boneStonesTV = (VDTextView)findViewById(R.id.target_details_bone_mass_stones);
		final VDTextView boneStonesUnitTV = (VDTextView)findViewById(R.id.target_details_bone_mass_stones_unit);
		final VDTextView boneUnitTV = (VDTextView)findViewById(R.id.target_details_bone_mass_unit);
		final boolean stones = (unit == 2);

		if(ed.isValid()) {
			final double bodyMuscle = td.getMuscleWeightPercentage();
			// A negative value is treated as not measured and shown as "-"; the same rule applies
			// to every field below.
			if(bodyMuscle < 0) {
				muscleTV.setText("-");
			}
			else {
				muscleTV.setText(Utils.getFormattedValue(bodyMuscle, TargetUtils.getMuscleWeightPercentageValueFractionDigits()));
			}
			final double bodyFat = td.getBodyFatPercentage();
			if(bodyFat < 0) {
				fatTV.setText("-");
			}
			else {
				fatTV.setText(Utils.getFormattedValue(bodyFat, TargetUtils.getBodyFatPercentageValueFractionDigits()));
			}
			final double kCal = td.getKcal();
			if(kCal < 0) {
				kCalTv.setText("-");
			}
			else {
				kCalTv.setText(Utils.getFormattedValue(kCal, TargetUtils.getKcalFractionDigits()));
			}
			final double bodyWater = td.getBodyWaterPercentage();
			if(bodyWater < 0) {
				waterTV.setText("-");
			}
			else {
				waterTV.setText(Utils.getFormattedValue(bodyWater, TargetUtils.getBodyWaterPercentageValueFractionDigits()));
			}
			final double boneMass = td.getBonesWeightInUnits(unit);
			if(boneMass < 0) {
				boneTV.setText("-");
				boneStonesTV.setText("-");
			}
			else {
				final int fd = TargetUtils.getBonesWeightFractionDigits(unit);
				if(stones) {
					// In stones mode bone mass is split like the weight: floor gives whole stones
					// and the remainder stays in pounds with the unit's fraction digits.
					final double st = Math.floor(boneMass / TargetUtils.LB_IN_STONE);
					final double lb = boneMass - (TargetUtils.LB_IN_STONE * st);

					boneStonesTV.setText(Utils.getFormattedValue(st, 0));
					boneTV.setText(Utils.getFormattedValue(lb, fd));
				}
				else {
					boneTV.setText(Utils.getFormattedValue(boneMass, fd));
				}
			}
		}
		else {
			// For an invalid event td is not read, and every value, including the stones field,
			// becomes "-".
			muscleTV.setText("-");
			fatTV.setText("-");
			kCalTv.setText("-");
			waterTV.setText("-");
			boneTV.setText("-");
			boneStonesTV.setText("-");
		}

		// In stones mode the main bone field holds the pounds remainder, so it takes the unit-1
		// label; visibility below follows the unit even for invalid events.
		boneUnitTV.setText(TargetHelper.getBonesWeightUnitTextID(stones ? 1 : unit));
		if(stones) {
			// Display St & lb:
			boneStonesTV.setVisibility(VISIBLE);
			boneStonesUnitTV.setVisibility(VISIBLE);
		}
		else {
			// Don't display St & lb:
			boneStonesTV.setVisibility(GONE);
			boneStonesUnitTV.setVisibility(GONE);
		}
	}

}
