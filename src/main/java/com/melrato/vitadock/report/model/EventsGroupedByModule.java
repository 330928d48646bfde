/*
 * Buckets the events of one time slot by measurement type into six lists, one per module, so a
 * report cell can read each kind separately. addEvent routes an event by getType, and getList
 * returns the matching list; carbohydrate events land in mFood. All lists are created in the
 * constructor, so none is ever null.
 */
package com.melrato.vitadock.report.model;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.EventData;

import java.util.ArrayList;

import junit.framework.Assert;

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
     * Events whose type matches none of the six constants are dropped silently, and the same event
     * added twice is stored twice.
     */
    public void addEvent(EventData eventData){
        int type = eventData.getType();

        switch (type) {
            case CommonConstants.TYPE_GLUCO:
                mGluco.add(eventData);
                break;
            case CommonConstants.TYPE_INSULIN:
                mInsulin.add(eventData);
                break;
            case CommonConstants.TYPE_CARBO:
                mFood.add(eventData);
                break;
            case CommonConstants.TYPE_TARGET:
                mTarget.add(eventData);
                break;
            case CommonConstants.TYPE_CARDIO:
                mCardio.add(eventData);
                break;
            case CommonConstants.TYPE_THERMO:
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
     * Returns the field itself, so elements the caller adds or removes change this group.
     */
    public ArrayList<EventData> getList(int type) {

        ArrayList<EventData> returnValue = null;
        switch (type) {
            case CommonConstants.TYPE_GLUCO:
                returnValue = mGluco;
                break;
            case CommonConstants.TYPE_INSULIN:
                returnValue = mInsulin;
                break;
            case CommonConstants.TYPE_CARBO:
                returnValue = mFood;
                break;
            case CommonConstants.TYPE_TARGET:
                returnValue = mTarget;
                break;
            case CommonConstants.TYPE_CARDIO:
                returnValue = mCardio;
                break;
            case CommonConstants.TYPE_THERMO:
                returnValue = mThermo;
                break;
            default:
                // Any other type fails here, because assertNotNull(null) always throws a JUnit
                // AssertionFailedError, so the method does not return null for it.
                Assert.assertNotNull(null);
                break;
        }
        return returnValue;
    }
}
