/*
 * Body-composition measurement (weight, muscle, bone, fat and water shares, BMI, aimed weight,
 * kcal, athlete mode) built on MeasurmentData. Weight-type values are converted to kilograms by
 * TargetUtils when stored and converted back to the caller's unit when read, so an instance does
 * not depend on any display unit. Percentages, BMI and kcal are stored as given. Each value has a
 * TargetUtils-based isXSet check, and the kg fields hold -1 when TargetUtils reports the input as
 * not set. The Rounded getters round through Utils.roundEx, using a digit count that TargetUtils
 * supplies per value or per unit.
 */
package com.melrato.vitadock.models;

import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.utils.Utils;

public class TargetData extends MeasurmentData {
    
    private static final long serialVersionUID = -2868738836695500760L;
    
    /**
     * Stored in kilograms (unit 0), or -1 when the constructor found no weight set.
     */
    protected double mWeightInKg;
    protected double mMuscleWeightPercentage;
    /**
     * Also in kilograms; -1 when no bone weight is set, which the bone getters and setter keep
     * consistent.
     */
    protected double mBonesWeightInKg;
    protected double mBodyFatPercentage;
    protected double mBodyWaterPercentage;
    protected double mBMI; 
    /**
     * Target weight in kilograms; -1 when the constructor found it not set.
     */
    protected double mAimedValueInKg; 
    protected double mKcal;
    protected boolean mIsAthleteMode;
    
    
    /**
     * Chains to the long-id constructor with -1 for the id, each value and the weight unit, and
     * false for athlete mode.
     */
    public TargetData(){
        this(-1L, // long id, 
             -1.0, // double valueInUnit, 
             -1.0, // double musclePercentage, 
             -1.0, // double bonesWeightUnit, 
             -1.0, // double bodyFatPercentage, 
             -1.0, // double bodyWaterPercentage, 
             -1.0, // double bmi,
             -1, // int weightUnit,
             -1.0, // double aimedValue,
             -1.0, // double kcal, 
             false); // boolean isAthleteMode
    }
    
    /**
     * Passes unit 0 because the source's weights are already in kilograms (unit 0), so the
     * converting constructor receives kg values labelled as kg.
     */
    public TargetData(TargetData targetData){
        
        this(targetData.mId, 
             targetData.mWeightInKg, 
             targetData.mMuscleWeightPercentage, 
             targetData.mBonesWeightInKg, 
             targetData.mBodyFatPercentage, 
             targetData.mBodyWaterPercentage, 
             targetData.mBMI, 
             0, 
             targetData.mAimedValueInKg, 
             targetData.mKcal, 
             targetData.mIsAthleteMode);
    }
    
    /**
     * Same as the full constructor, with id -1.
     */
    public TargetData(double valueInUnit, 
            double musclePercentage, 
            double bonesWeightUnit, 
            double bodyFatPercentage, 
            double bodyWaterPercentage, 
            double bmi, 
            int weightUnit, 
            double aimedValue, 
            double kcal, 
            boolean isAthleteMode){
        
        this(-1, 
             valueInUnit, 
             musclePercentage, 
             bonesWeightUnit, 
             bodyFatPercentage, 
             bodyWaterPercentage, 
             bmi, 
             weightUnit, 
             aimedValue, 
             kcal, 
             isAthleteMode);
    }
    
    /**
     * Converts each weight-type argument from weightUnit to kg only when TargetUtils.isWeightSet
     * or isBonesWeightSet accepts it in that unit; otherwise it stores -1. For example, an
     * aimedValue that counts as unset in its unit becomes -1 whatever its number. All other values
     * are stored unchanged.
     */
    public TargetData(long id, 
                      double valueInUnit, 
                      double musclePercentage, 
                      double bonesWeightUnit, 
                      double bodyFatPercentage, 
                      double bodyWaterPercentage, 
                      double bmi, 
                      int weightUnit, 
                      double aimedValue, 
                      double kcal, 
                      boolean isAthleteMode){
        mId = id;
        
        mWeightInKg = (TargetUtils.isWeightSet(valueInUnit, weightUnit)) ?
                TargetUtils.convertWeightFromUnitToKg(valueInUnit, weightUnit) : -1 ;
        mMuscleWeightPercentage = musclePercentage;
        mBonesWeightInKg = (TargetUtils.isBonesWeightSet(bonesWeightUnit, weightUnit)) ?
                TargetUtils.convertWeightFromUnitToKg(bonesWeightUnit, weightUnit) : -1;
        
        mBodyFatPercentage = bodyFatPercentage;
        mBodyWaterPercentage = bodyWaterPercentage;
        mBMI = bmi;
        
        mAimedValueInKg = (TargetUtils.isWeightSet(aimedValue, weightUnit)) ?
                TargetUtils.convertWeightFromUnitToKg(aimedValue, weightUnit) : -1 ;
        
        mKcal = kcal;
        mIsAthleteMode = isAthleteMode;
    }
    
    /**
     * Converts the stored kg value to weightUnit with no set check, so a -1 kg value is converted
     * like any other number.
     */
    public double getWeightInUnits(int weightUnit){
        return TargetUtils.convertWeightFromKgToUnit(mWeightInKg, weightUnit);
    }
    
    /**
     * Converts first, then rounds to the fraction digits TargetUtils gives for that unit.
     */
    public double getRoundedWeightInUnits(int weightUnit){
        return Utils.roundEx(TargetUtils.convertWeightFromKgToUnit(mWeightInKg, weightUnit),
                TargetUtils.getWeightFractionDigits(weightUnit));
    }
    
    /**
     * Converts to kg and stores without an isWeightSet check, unlike setBonesWeightInUnits.
     */
    public void setWeightInUnits(double valueInUnit, int weightUnit){
        mWeightInKg = TargetUtils.convertWeightFromUnitToKg(valueInUnit, weightUnit);
    }
    
    // stored weights are in kg, which is unit 0
    public boolean isWeightSet(){
        return TargetUtils.isWeightSet(mWeightInKg, 0);
    }

    public double getMuscleWeightPercentage() {
        return mMuscleWeightPercentage;
    }
    
    /**
     * Percentages have no unit, so the fraction digits come from a unit-free TargetUtils call.
     */
    public double getRoundedMuscleWeightPercentage() {
        return Utils.roundEx(mMuscleWeightPercentage,
                TargetUtils.getMuscleWeightPercentageValueFractionDigits());
    }

    public void setMuscleWeightPercentage(double muscleWeightPercentage) {
        this.mMuscleWeightPercentage = muscleWeightPercentage;
    }
    
    public boolean isMuscleWeightPercentageSet(){
        return TargetUtils.isMuscleWeightPercentageSet(mMuscleWeightPercentage);
    }
    
    
    public double getBonesWeightInUnits(int weightUnit){
        // Returns -1 directly when unset, so the marker reaches the caller as -1 instead of
        // passing through kg-to-unit conversion.
        return (!isBonesWeightSet()) ? -1 : TargetUtils.convertWeightFromKgToUnit(mBonesWeightInKg, weightUnit);
    }
    
    public double getRoundedBonesWeightInUnits(int weightUnit){
        return (!isBonesWeightSet()) ? -1 :Utils.roundEx(TargetUtils.convertWeightFromKgToUnit(mBonesWeightInKg, weightUnit),
                TargetUtils.getBonesWeightFractionDigits(weightUnit));
    }
    
    public void setBonesWeightInUnits(double valueInUnit, int weightUnit){
        // An input that counts as unset in its own unit is stored as the kg marker -1, which keeps
        // isBonesWeightSet consistent.
        if(!TargetUtils.isBonesWeightSet(valueInUnit, weightUnit)){
            mBonesWeightInKg = -1;
        }else{
            mBonesWeightInKg = TargetUtils.convertWeightFromUnitToKg(valueInUnit, weightUnit);
        }
    }
    
    /**
     * Checks in unit 0 because the field is held in kilograms.
     */
    public boolean isBonesWeightSet(){
        return TargetUtils.isBonesWeightSet(mBonesWeightInKg, 0);
    }

    public double getBodyFatPercentage() {
        return mBodyFatPercentage;
    }
    
    public double getRoundedBodyFatPercentage() {
        return Utils.roundEx(mBodyFatPercentage,
                TargetUtils.getBodyFatPercentageValueFractionDigits());
    }

    public void setBodyFatPercentage(double bodyFatPercentage) {
        this.mBodyFatPercentage = bodyFatPercentage;
    }
    
    public boolean isBodyFatPercentageSet(){
        return TargetUtils.isBodyFatPercentageSet(mBodyFatPercentage);
    }

    public double getBodyWaterPercentage() {
        return mBodyWaterPercentage;
    }
    
    public double getRoundedBodyWaterPercentage() {
        return Utils.roundEx(mBodyWaterPercentage, 
                TargetUtils.getBodyWaterPercentageValueFractionDigits());
    }
    
    public void setBodyWaterPercentage(double bodyWaterPercentage) {
        this.mBodyWaterPercentage = bodyWaterPercentage;
    }
    
    public boolean isBodyWaterPercentageSet(){
        return TargetUtils.isBodyWaterPercentageValueSet(mBodyWaterPercentage);
    }
    
    public double getBmi() {
        return mBMI;
    }
    
    public double getRoundedBmi() {
        return Utils.roundEx(mBMI, TargetUtils.getBMIFractionDigits());
    }
    
    /**
     * Takes an int, so this setter stores only whole BMI values; the constructors accept a double.
     */
    public void setBmi(int mBMI) {
        this.mBMI = mBMI;
    }
    
    public boolean isBmiSet(){
        return TargetUtils.isBmiSet(mBMI);
    }

    /**
     * Uses the same -1 shortcut as getBonesWeightInUnits.
     */
    public double getAimedValue(int weightUnit) {
       return (!isAimedValueSet()) ? -1 : TargetUtils.convertWeightFromKgToUnit(mAimedValueInKg, weightUnit);
    }
    
    /**
     * Like setWeightInUnits, converts to kg without a set check.
     */
    public void setAimedValue(double aimedValueInUnit, int weightUnit) {
        this.mAimedValueInKg = TargetUtils.convertWeightFromUnitToKg(aimedValueInUnit, weightUnit);
    }
    
    public boolean isAimedValueSet(){
        return TargetUtils.isWeightSet(mAimedValueInKg, 0);
    }

    public double getKcal() {
        return mKcal;
    }

    public void setKcal(double kcal) {
        this.mKcal = kcal;
    }
    
    public boolean isKcalSet(){
        return TargetUtils.isKCalSet(mKcal);
    }
    
    public boolean isIsAthleteMode() {
        return mIsAthleteMode;
    }

    public void setIsAthleteMode(boolean isAthleteMode) {
        this.mIsAthleteMode = isAthleteMode;
    }

    /**
     * Prints the raw kg values and -1 markers, not unit-converted or rounded ones.
     */
    @Override
    public String toString() {
        return "TargetData [" + "mWeight=" + mWeightInKg 
                + ", mMuscleWeightPercentage=" + mMuscleWeightPercentage 
                + ", mBonesWeight=" + mBonesWeightInKg 
                + ", mBodyFatPercentage=" + mBodyFatPercentage 
                + ", mBodyWaterPercentage=" + mBodyWaterPercentage  
                + ", mBMI=" + mBMI 
                + ", mAimedValue=" + mAimedValueInKg 
                + ", mKcal=" + mKcal 
                + ", mIsAthleteMode=" + mIsAthleteMode + "]";
    }
    
}
