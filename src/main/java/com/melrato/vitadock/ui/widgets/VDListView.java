package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view that only forwards the XML inflation constructor, so it can be declared in layouts but
 * not created from code with a context alone.
 */
public class VDListView extends ListView {

    /**
     * Constructor that is called when inflating a view from XML.
     */
    public VDListView(Context aContext, AttributeSet aAttributeSet) {
        super(aContext, aAttributeSet);
    }
}
