package com.melrato.vitadock.report.model;

import com.melrato.vitadock.models.EventData;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * Buckets events by type code: 0 gluco, 1 insulin, 2 food, 3 target, 4 cardio, 5 thermo.
 */
public class EventsGroupedByModule {

    public ArrayList<EventData> mGluco;

    public ArrayList<EventData> mInsulin;

    public ArrayList<EventData> mFood;

    public ArrayList<EventData> mThermo;

    public ArrayList<EventData> mCardio;

    public ArrayList<EventData> mTarget;

    public EventsGroupedByModule (){
        initLists();
    }

    /**
     * Events with a type outside 0..5 are silently dropped.
     */
    public void addEvent(EventData eventData){
        int type = eventData.getType();

        switch (type) {
            case 0:
                mGluco.add(eventData);
                break;
            case 1:
                mInsulin.add(eventData);
                break;
            case 2:
                mFood.add(eventData);
                break;
            case 3:
                mTarget.add(eventData);
                break;
            case 4:
                mCardio.add(eventData);
                break;
            case 5:
                mThermo.add(eventData);
                break;
        }
    }

    private void initLists() {

        mGluco = new ArrayList<>();
        mInsulin = new ArrayList<>();
        mFood = new ArrayList<>();
        mThermo = new ArrayList<>();
        mCardio = new ArrayList<>();
        mTarget = new ArrayList<>();
    }

    /**
     * Uses the same type codes as addEvent; an unknown code fails the assertion, and a null is
     * returned only when assertions are not enforced.
     */
    public ArrayList<EventData> getList(int type) {

        ArrayList<EventData> returnValue = null;
        switch (type) {
            case 0:
                returnValue = mGluco;
                break;
            case 1:
                returnValue = mInsulin;
                break;
            case 2:
                returnValue = mFood;
                break;
            case 3:
                returnValue = mTarget;
                break;
            case 4:
                returnValue = mCardio;
                break;
            case 5:
                returnValue = mThermo;
                break;
            default:
                Assert.assertNotNull(null);
                break;
        }
        return returnValue;
    }
}
