/*
 * Collects all events of one report period, keeping a list per active module, a count per list and
 * the lowest and highest reading per module. The constructor creates lists only for the modules
 * that SettingsGeneral reports active. addEvent then appends each event, increments the count and
 * updates the min/max holders, comparing values in the units chosen in each module's settings.
 * Insulin and carbohydrate events share the gluco list and count, so getList and
 * areExistingDataFromModule answer for those types with the gluco list.
 */
package com.melrato.vitadock.report.model;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.GlucoData;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;
import com.melrato.vitadock.models.TargetData;
import com.melrato.vitadock.models.ThermoData;

import java.util.LinkedList;
import java.util.List;

public class EventsInMonth {

    public List<EventData> mGlucoEvents;

    public List<EventData> mThermoEvents;

    public List<EventData> mCardioEvents;

    public List<EventData> mTargetEvents;

    /**
     * The min/max fields stay null until the first event of their module arrives, and they hold
     * the whole event, not just the value.
     */
    public EventData mGlucoMin;

    public EventData mGlucoMax;

    public EventData mThermoMin;

    public EventData mThermoMax;

    /**
     * Cardio extremes are ranked only by getDiaValue.
     */
    public EventData mCardioMinDia;

    public EventData mCardioMaxDia;

    public EventData mTargetMin;

    public EventData mTargetMax;

    /**
     * Each count rises once per added event; mTotalGluco also counts insulin and carbohydrate
     * events.
     */
    public int mTotalTarget;

    public int mTotalGluco;

    public int mTotalThermo;

    public int mTotalCardio;

    private long mIncludedStartTime;

    private long mExcludedEndTime;

    private SettingsGeneral mSettingsGeneral;

    private SettingsGluco mSettingsGluco;

    private SettingsTarget mSettingsTarget;

    private SettingsThermo mSettingsThermo;

    public EventsInMonth(long includedStartTime, long excludedEndTime, SettingsPack settingsPack){
        this.mIncludedStartTime = includedStartTime;
        this.mExcludedEndTime = excludedEndTime;

        mSettingsGeneral = settingsPack.mSettingsGeneral;
        mSettingsGluco = settingsPack.mSettingsGluco;
        mSettingsTarget = settingsPack.mSettingsTarget;
        mSettingsThermo = settingsPack.mSettingsThermo;

        // Lists for inactive modules stay null, so callers must go through getList or
        // areExistingDataFromModule before reading them.
        if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_GLUCO)){
            mGlucoEvents = new LinkedList<>();
        }
        if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_THERMO)){
            mThermoEvents = new LinkedList<>();
        }
        if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_CARDIO)){
            mCardioEvents = new LinkedList<>();
        }
        if(mSettingsGeneral.isModuleActive(CommonConstants.TYPE_TARGET)){
            mTargetEvents = new LinkedList<>();
        }

    }

    public List<EventData> getList(int type) {

        List<EventData> returnValue = null;
        switch (type) {
            case CommonConstants.TYPE_GLUCO:
                returnValue = mGlucoEvents;
                break;
            case CommonConstants.TYPE_THERMO:
                returnValue = mThermoEvents;
                break;
            case CommonConstants.TYPE_CARDIO:
                returnValue = mCardioEvents;
                break;
            case CommonConstants.TYPE_TARGET:
                returnValue = mTargetEvents;
                break;
            // food and insulin entries are kept together with the gluco events
            case CommonConstants.TYPE_CARBO:

            case CommonConstants.TYPE_INSULIN:
                returnValue = mGlucoEvents;
                break;
        }
        return returnValue;
    }

    /**
     * Adding an event for a module whose list was not created throws a NullPointerException, so
     * only events of active modules may be passed; unknown types are ignored. Insulin and carbo
     * events change the gluco list and count but never the gluco min/max, which casts the
     * measurement to GlucoData.
     */
    public void addEvent(EventData eventData){
        int type = eventData.getType();

        switch (type) {
            case CommonConstants.TYPE_GLUCO:
                mGlucoEvents.add(eventData);
                setMinMaxGlucoVal(eventData);
                mTotalGluco++;
                break;
            case CommonConstants.TYPE_INSULIN:
                mGlucoEvents.add(eventData);
                mTotalGluco++;
                break;
            case CommonConstants.TYPE_CARBO:
                mGlucoEvents.add(eventData);
                mTotalGluco++;
                break;
            case CommonConstants.TYPE_TARGET:
                mTargetEvents.add(eventData);
                getMinMaxTargetVal(eventData);
                mTotalTarget++;
                break;
            case CommonConstants.TYPE_CARDIO:
                mCardioEvents.add(eventData);
                getMinMaxCardioVal(eventData);
                mTotalCardio++;
                break;
            case CommonConstants.TYPE_THERMO:
                mThermoEvents.add(eventData);
                getMinMaxThermoVal(eventData);
                mTotalThermo++;
                break;
        }
    }

    /**
     * The first event sets both min and max. A later event replaces the min only when it is
     * strictly lower, otherwise the max only when it is strictly higher, so ties keep the earlier
     * event. Example with 5, 3, 8: min and max become 5, then min becomes 3, then max becomes 8.
     * The stored extremes are converted again on each call, in the unit from the settings given at
     * construction.
     */
    private void setMinMaxGlucoVal(EventData eventData) {
        GlucoData glucoData = (GlucoData) eventData.getMeasurment();

        double current = glucoData.getValueInUnits(mSettingsGluco.getUnit());

        if(mGlucoMax == null){
            mGlucoMax = eventData;
        }

        if(mGlucoMin == null){
            mGlucoMin = eventData;
        } else {
            GlucoData min = (GlucoData) mGlucoMin.getMeasurment();
            double minVal = min.getValueInUnits(mSettingsGluco.getUnit());
            if(current < minVal){
                mGlucoMin = eventData;
            } else {
                GlucoData max = (GlucoData) mGlucoMax.getMeasurment();
                double maxVal = max.getValueInUnits(mSettingsGluco.getUnit());
                if(current > maxVal){
                    mGlucoMax = eventData;
                }
            }
        }
    }

    /**
     * Same scheme as the gluco version, with the null checks in the other order; the first event
     * still sets both, because the comparison branch is skipped while max is null.
     */
    private void getMinMaxThermoVal(EventData eventData) {
        ThermoData thermoData = (ThermoData) eventData.getMeasurment();

        double current = thermoData.getValueInUnits(mSettingsThermo.getUnit());

        if(mThermoMin == null){
            mThermoMin = eventData;
        }
        if(mThermoMax == null){
            mThermoMax = eventData;
        } else {
            ThermoData min = (ThermoData) mThermoMin.getMeasurment();
            double minVal = min.getValueInUnits(mSettingsThermo.getUnit());
            if(current < minVal){
                mThermoMin = eventData;
            } else {
                ThermoData max = (ThermoData) mThermoMax.getMeasurment();
                double maxVal = max.getValueInUnits(mSettingsThermo.getUnit());
                if(current > maxVal){
                    mThermoMax = eventData;
                }
            }
        }
    }

    private void getMinMaxCardioVal(EventData eventData) {
        CardioData cardioData = (CardioData) eventData.getMeasurment();

        double current = cardioData.getDiaValue();

        if(mCardioMinDia == null){
            mCardioMinDia = eventData;
        }

        if(mCardioMaxDia == null){
            mCardioMaxDia = eventData;
        }  else {
            CardioData min = (CardioData) mCardioMinDia.getMeasurment();
            double minVal = min.getDiaValue();
            if(current < minVal){
                mCardioMinDia = eventData;
            } else {
                CardioData max = (CardioData) mCardioMaxDia.getMeasurment();
                double maxVal = max.getDiaValue();
                if(current > maxVal){
                    mCardioMaxDia = eventData;
                }
            }
        }
    }

    private void getMinMaxTargetVal(EventData eventData) {
        TargetData targetData = (TargetData) eventData.getMeasurment();

        // Ranked by weight converted into the unit from the target settings.
        double current = targetData.getWeightInUnits(mSettingsTarget.getUnit());

        if(mTargetMin == null){
            mTargetMin = eventData;
        }

        if(mTargetMax == null){
            mTargetMax = eventData;
        }  else {
            TargetData min = (TargetData) mTargetMin.getMeasurment();
            double minVal = min.getWeightInUnits(mSettingsTarget.getUnit());
            if(current < minVal){
                mTargetMin = eventData;
            } else {
                TargetData max = (TargetData) mTargetMax.getMeasurment();
                double maxVal = max.getWeightInUnits(mSettingsTarget.getUnit());
                if(current > maxVal){
                    mTargetMax = eventData;
                }
            }
        }
    }

    public long getIncludedStartTime() {
        return mIncludedStartTime;
    }

    /**
     * The stored end is exclusive, so one less gives the last time that still belongs to the
     * period.
     */
    public long getIncludedEndTime() {
        return mExcludedEndTime-1;
    }

    /**
     * False for an inactive module (null list) or an unknown type; for carbo or insulin it checks
     * the shared gluco list, so any gluco, insulin or carbo event makes it true.
     */
    public boolean areExistingDataFromModule(int type){

        List<EventData> eventsList = getList(type);
        return (eventsList != null && !eventsList.isEmpty());
    }
}
