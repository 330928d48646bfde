/*
 * Shows a target measurement's bone mass and muscle percentage in views looked up from the
 * inflated layout. Bone mass is shown either as one value with its unit label or as a
 * stones-plus-pounds pair. The display unit is read from the target settings once in the
 * constructor. onFinishInflate must run before setBoneMass, because the view fields are only
 * assigned there. setBoneMass writes the texts first and then switches which group is visible, so
 * the unit decides which group the user sees.
 */
package com.melrato.vitadock.ui.widgets.target;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.helpers.TargetHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Utils;
import com.melrato.vitadock.utils.UtilsUI;

public class ItemTargetBonesMuscleWidget extends LinearLayout {

    /**
     * Prefix for the missing stones and pounds values; the space separates the dash from the unit
     * name appended in setBoneMassTextViewsAsEmpty.
     */
    private final static String EMPTY_VALUE_IN_STONES_STR = "- ";
    private static final String EMPTY_VALUE_STR = "-";

    private String mStoneUnitName;
    private String mLbUnitName;

    private VDTextView mBoneTV;
    private VDTextView mBoneStonesTV;
    private VDTextView mBoneLbTV;
    private VDTextView mBoneMassUnit;
    private LinearLayout mBoneStonesLbLayout;

    private int mUnit;

    public ItemTargetBonesMuscleWidget(Context context)
    {
        this(context, null);
    }

    public ItemTargetBonesMuscleWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // unit 2 = stones, unit 1 = lb
        mStoneUnitName = UtilsUI.getString( getContext(), TargetHelper.getBonesWeightUnitTextID(2) );
        mLbUnitName = UtilsUI.getString( getContext(), TargetHelper.getBonesWeightUnitTextID(1) );
        // mUnit is only assigned here, so a widget keeps the unit that was set when it was created
        // even if the settings change later.
        mUnit = SettingsManager.getInstance().getTargetSettings().getUnit();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBoneTV = (VDTextView) findViewById(R.id.item_target_bones_muscle_widget_bone_mass);
        mBoneMassUnit = (VDTextView)findViewById(R.id.item_target_bones_muscle_widget_bone_mass_unit);

        mBoneStonesTV = (VDTextView)findViewById(R.id.item_target_bones_value_in_stones_stone_value);
        mBoneLbTV = (VDTextView)findViewById(R.id.item_target_bones_value_in_stones_lb_value);
        mBoneStonesLbLayout = (LinearLayout)findViewById(R.id.item_target_bones_value_in_stones_widget);

        // In stones mode the label gets the unit-1 text, but setValueStoneTextViewsVisible hides
        // this label whenever that mode is shown.
        mBoneMassUnit.setText(TargetHelper.getBonesWeightUnitTextID(isStonesUnit() ? 1 : mUnit));
    }

    public void setBoneMass(TargetData td){
        // In stones mode this value is passed on as pounds to setBoneMassTextViewsInStones; other
        // units are formatted directly with the bones fraction digits for that unit.
        double boneMass = td.getBonesWeightInUnits(mUnit);
        setBoneMassTextViewsValue(boneMass);
        setBoneMassVisibilityOfTextViewsForStonesOrOtherUnit(isStonesUnit());
    }

    private boolean isStonesUnit() {
        return mUnit == 2;
    }

    private void setBoneMassTextViewsValue(double boneMass) {
        // A negative value marks a missing measurement; zero is still formatted as a number.
        if (boneMass < 0) {
            setBoneMassTextViewsAsEmpty();
        } else {
            setBoneMassTextViewsValueInStonesOrOtherUnit(boneMass);
        }
    }

    private void setBoneMassTextViewsValueInStonesOrOtherUnit(double boneMass) {
        if (isStonesUnit()) {
            setBoneMassTextViewsInStones(boneMass);
        } else {
            int fractionDigits = TargetUtils.getBonesWeightFractionDigits(mUnit);
            mBoneTV.setText(Utils.getFormattedValue(boneMass, fractionDigits));
        }
    }

    private void setBoneMassVisibilityOfTextViewsForStonesOrOtherUnit(boolean useStoneUnit) {
        if (useStoneUnit) {
            setValueStoneTextViewsVisible();
        } else {
            setNormalValueUnitTextViewsVisible();
        }
    }

    private void setNormalValueUnitTextViewsVisible() {
        mBoneStonesLbLayout.setVisibility(GONE);
        mBoneTV.setVisibility(VISIBLE);
        mBoneMassUnit.setVisibility(VISIBLE);
    }

    private void setValueStoneTextViewsVisible() {
        mBoneStonesLbLayout.setVisibility(VISIBLE);
        mBoneTV.setVisibility(GONE);
        mBoneMassUnit.setVisibility(GONE);
    }

    private void setBoneMassTextViewsInStones(double boneMassInLbs) {
        // The helper returns two texts: index 0 goes to the stones view and index 1 to the pounds
        // view.
        String[] stoneAndLbsValueText = TargetHelper.getFormattedValueWithUnitInStonesFromLbsSeperatedBySpace(
                getContext().getResources(), boneMassInLbs);

        mBoneStonesTV.setText(stoneAndLbsValueText[0]);
        mBoneLbTV.setText(stoneAndLbsValueText[1]);
    }

    /**
     * All three views are filled regardless of unit, so whichever group setBoneMass then makes
     * visible shows a dash with the proper unit name.
     */
    private void setBoneMassTextViewsAsEmpty() {
        mBoneTV.setText(EMPTY_VALUE_STR);
        mBoneStonesTV.setText(EMPTY_VALUE_IN_STONES_STR + mStoneUnitName);
        mBoneLbTV.setText(EMPTY_VALUE_IN_STONES_STR + mLbUnitName);
    }

    public void setMuscleMass(TargetData td){
        double bodyMuscle  = td.getMuscleWeightPercentage();
        // Looked up on every call rather than cached in onFinishInflate; a negative percentage
        // shows a plain dash instead of a number.
        VDTextView muscleTV = (VDTextView) findViewById(R.id.item_target_bones_muscle_widget_muscle_percent);

        if (bodyMuscle < 0){
            muscleTV.setText("-");
        } else {
            muscleTV.setText(Utils.getFormattedValue(bodyMuscle, TargetUtils.getMuscleWeightPercentageValueFractionDigits()));
        }
    }
}
