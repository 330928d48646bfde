/*
 * Orders EventData by getDate() compared as long values, so sorting puts smaller dates first.
 */
package com.melrato.vitadock.mockup;

import com.melrato.vitadock.models.EventData;

import java.util.Comparator;

public class EventDataComparatorByDate implements Comparator<EventData>{

        @Override
        public int compare(EventData object1, EventData object2) {
                return Long.valueOf(object1.getDate()).compareTo(Long.valueOf(object2.getDate()));
        }
}
