package com.melrato.vitadock.ui.widgets;

import android.widget.Checkable;

import com.melrato.vitadock.ui.layouts.CheckableGroup;

/**
 * A {@link Checkable} that reports check state changes to its own listener and to a {@link CheckableGroup}.
 */
public interface ICheckable extends Checkable {

    /**
     * Called with the ICheckable itself rather than a CompoundButton.
     */
    public interface IOnCheckedChangeListener {
        void onCheckedChanged(ICheckable aButtonView, boolean aIsChecked);
    }

    public void setOnCheckedChangeListener(IOnCheckedChangeListener aOnCheckedChangeListener);

    /**
     * Kept separate from the user listener so that a group can watch a view while the view keeps
     * its own listener.
     */
    void setOnCheckedChangeGroupListener(CheckableGroup.OnCheckedChangeCheckableGroupListener aOnCheckedChanged);

}
