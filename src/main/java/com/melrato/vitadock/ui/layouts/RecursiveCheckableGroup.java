package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.vitadock.ui.widgets.ICheckable;

/**
 * This class is a kind of CheckableGroup rules a hierarchy of {@link android.view.View}s
 * searching for {@link CheckableButton}s.
 *
 */
public class RecursiveCheckableGroup extends CheckableGroup{

	////////////////
	// CONSTRUCTS //
	////////////////

	/**
	 * {@inheritDoc}
	 */
	public RecursiveCheckableGroup(Context aContext) {
		super(aContext);
	}

	/**
	 * {@inheritDoc}
	 */
	public RecursiveCheckableGroup(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
	}

	/////////////
	// METHODS //
	/////////////

	/**
	 * {@inheritDoc}
	 *
	 * <p>Accepts any {@link ICheckable} regardless of its parent, so the whole structure is walked.</p>
	 */
	@Override
	protected boolean isChildViewValidCheckable(View aParent, View aChild) {
		// The parent is not checked, so checkables at any depth below the group are accepted.
		return	aChild instanceof ICheckable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleChildViewAdded(View aParent, View aChild) {
		super.handleChildViewAdded(aParent, aChild);
		//handle the case of ViewGroup
		if (aChild instanceof ViewGroup && !(aChild instanceof ICheckable)) {
			final ViewGroup vg = (ViewGroup) aChild;
			int childCount = vg.getChildCount();
			// Only children present at this moment are registered; later additions inside nested
			// groups reach this group only if they report to its hierarchy listener.
			for (int i = 0; i < childCount; i++) {
				handleChildViewAdded(vg, vg.getChildAt(i));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void handleChildViewRemoved(View aParent, View aChild) {
		super.handleChildViewRemoved(aParent, aChild);
		//handle the case of ViewGroup
		if (aChild instanceof ViewGroup && !(aChild instanceof ICheckable)) {
			final ViewGroup vg = (ViewGroup) aChild;
			int childCount = vg.getChildCount();
			for (int i = 0; i < childCount; i++) {
				handleChildViewRemoved(vg, vg.getChildAt(i));
			}
		}
	}

}
