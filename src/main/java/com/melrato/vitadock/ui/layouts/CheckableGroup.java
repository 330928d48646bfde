package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.ICheckable;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * This class is a kind of {@link android.widget.LinearLayout} groups {@link CheckableButton}.
 * <p/>
 * See {@link android.widget.RadioGroup} for reference.
 */
public class CheckableGroup extends LinearLayout {

	//holds the currently checked child
	private int mCheckedId = View.NO_ID;
	// tracks children checked state changes
	private OnCheckedChangeCheckableGroupListener mChildOnCheckedChangeListener;
	//prevents from infinite recursive calls
	private boolean mProtectFromCheckedChange = false;
	//custom listener for redirected callbacks
	private IOnCheckedChangeListener mOnCheckedChangeListener;
	//passthrough listener
	private PassThroughHierarchyChangeListener mPassThroughListener;
	//List of currently registered Checkables
	private LinkedList<ICheckable> mCheckables;


	/**
	 * {@inheritDoc}
	 */
	public CheckableGroup(Context aContext) {
		super(aContext);
		//this is the default orientation in the xml layout
		setOrientation(LinearLayout.VERTICAL);
		//initialize
		initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	public CheckableGroup(Context aContext, AttributeSet aAttributes) {
		super(aContext, aAttributes);
		//set default
		if (aAttributes != null) {
			// Index 1 of the CheckableGroup styleable is read as the initially checked child id;
			// it is only applied to the child in onFinishInflate.
			TypedArray attributes = aContext.obtainStyledAttributes(aAttributes, R.styleable.CheckableGroup);
			//initialize checked id
			int value = attributes.getResourceId(1, -1);
			if (value != -1) {
				mCheckedId = value;
			}
			//orientation (vertical by default)
			int orientation = attributes.getInt(0, VERTICAL);
			setOrientation(orientation);
            attributes.recycle();
		} else {
			//not set by user, use default
			mCheckedId = View.NO_ID;
			setOrientation(LinearLayout.VERTICAL);
		}
		//initialize the rest
		initialize();
	}

	///////////
	// SETUP //
	///////////

	/**
	 * Setup required properties.
	 */
	private void initialize() {
		mChildOnCheckedChangeListener = new OnCheckedChangeCheckableGroupListener(this);
		//passthrough hierarchy listener
		mPassThroughListener = new PassThroughHierarchyChangeListener();
		mCheckables = new LinkedList<ICheckable>();
		// The internal pass-through listener is installed through super because this class's own
		// setOnHierarchyChangeListener only stores a client listener inside it.
		super.setOnHierarchyChangeListener(mPassThroughListener);
	}

	/////////////////
	// GETTERS SET //
	/////////////////

	/**
	 * Retrieves a {@link ICheckable} at index from the internal list.
	 *
	 * @param aIndex the index
	 */
	public ICheckable getCheckableAt(int aIndex) {
		return mCheckables.get(aIndex);
	}

	/**
	 * Returns the index of specified Checkable.
	 *
	 * @param aCheckable the {@link ICheckable} to search for
	 * @return the index of the item or -1
	 */
	public int indexOfCheckable(ICheckable aCheckable) {
		return mCheckables.indexOf(aCheckable);
	}

	/**
	 * Retrieves the count of the internal list.
	 */
	public int getCheckableCount() {return mCheckables.size();}

	/**
	 * A copy iteration of the internal {@link ICheckable}s.
	 *
	 * @return an {@link java.lang.Iterable} structure with a copy of the internal list.
	 */
	public Iterable<ICheckable> getCheckables() {
		// The caller gets a shallow copy, so adding or removing children afterwards does not
		// change what it iterates.
		return (Iterable<ICheckable>) mCheckables.clone();
	}

	//////////////////
	// OVERRIDDENS ///
	//////////////////

	/**
	 * {@inheritDoc}
	 *
	 * <p>This set the passed listener as the listener responsible for the OnHierarchyChange'
	 * callbacks on the whole container and not the internal group listener.</p>
	 */
	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener aListener) {
		// Client listeners are chained behind the internal one rather than replacing it, so child
		// registration keeps working.
		mPassThroughListener.mOnHierarchyChangeListener = aListener;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//check default checked
		if (mCheckedId != -1) {
			// The guard suppresses the group callback while the default child is checked, so it is
			// not treated as a user change; setCheckedId then reports it once.
			mProtectFromCheckedChange = true;
			setCheckedStateForView(mCheckedId, true);
			mProtectFromCheckedChange = false;
			setCheckedId(mCheckedId);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addView(View aChild, int aIndex, android.view.ViewGroup.LayoutParams aParams) {
		if (aChild instanceof ICheckable) {
			final ICheckable button = (ICheckable) aChild;
			// A child that arrives already checked takes over the selection, and the previous one
			// is unchecked with the guard set.
			if (button.isChecked()) {
				mProtectFromCheckedChange = true;
				if (mCheckedId != View.NO_ID) {
					setCheckedStateForView(mCheckedId, false);
				}
				mProtectFromCheckedChange = false;
				// This runs before super.addView, so the listener fires before the child is
				// attached and registered.
				if (aChild.getId() == View.NO_ID) {
					aChild.setId(aChild.hashCode());
				}
				setCheckedId(aChild.getId());
			}
		}
		super.addView(aChild, aIndex, aParams);
	}

	/**
	 * Tells whether the child is an {@link ICheckable} managed by this group.
	 */
	protected boolean isChildViewValidCheckable(View aParent, View aChild) {
		return aParent == this && aChild instanceof ICheckable;
	}

	/**
	 * Registers a newly added checkable child with this group.
	 *
	 * @param aParent The parent view where the child was added
	 * @param aChild  The child view added
	 */
	protected void handleChildViewAdded(View aParent, View aChild) {
		if (isChildViewValidCheckable(aParent, aChild)) {
			final ICheckable checkableChild = (ICheckable) aChild;

	        mCheckables.add(checkableChild);

	        // Children without an id get their hashCode as id, because selection is tracked and
	        // looked up by id.
	        if (aChild.getId() == View.NO_ID) {
				final int id = aChild.hashCode();
				aChild.setId(id);
			}
			checkableChild.setOnCheckedChangeGroupListener(mChildOnCheckedChangeListener);
		}
	}


	/**
	 * Unregisters a removed checkable child from this group.
	 *
	 * @param aParent The parent view from where the child was removed
	 * @param aChild  The child view removed
	 */
	protected void handleChildViewRemoved(View aParent, View aChild) {
		if (isChildViewValidCheckable(aParent, aChild)) {
			final ICheckable checkableChild = (ICheckable) aChild;

	        // The child is removed by reference; a duplicate entry, if present, loses only its
	        // first occurrence.
	        mCheckables.remove(aChild);

	        checkableChild.setOnCheckedChangeGroupListener(null);
		}
	}

	/**
	 * Passing -1 unchecks the current child and reports -1; re-checking the already checked id
	 * does nothing and fires no callback.
	 */
	public void check(int aId) {

		// don't even bother
		if (aId != -1 && (aId == mCheckedId))
			return;

		if (mCheckedId != -1) {
			setCheckedStateForView(mCheckedId, false);
		}

		if (aId != -1) {
			setCheckedStateForView(aId, true);
		}

		setCheckedId(aId);
	}

	/**
	 * The listener is notified on every call, even when the id did not change.
	 */
	private void setCheckedId(int aId) {
		mCheckedId = aId;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int aViewId, boolean aChecked) {
		// findViewById searches the whole subtree, so nested checkables are found as well.
		View checkedView = findViewById(aViewId);
		if (checkedView != null && checkedView instanceof ICheckable) {
			((ICheckable) checkedView).setChecked(aChecked);
		}
	}

	public int getCheckedId() {
		return mCheckedId;
	}

	public void clearCheck() {
		check(-1);
	}

	public void setOnCheckedChangeListener(IOnCheckedChangeListener aListener) {
		mOnCheckedChangeListener = aListener;
	}

	//////////////
	// LSITENER //
	//////////////

	/**
	 * Callback for when a {@link com.melrato.vitadock.ui.widgets.ICheckable
	 * ICheckable}s state is changed.
	 */
	public interface IOnCheckedChangeListener {

		/**
		 * Callback for when a {@link com.melrato.vitadock.ui.widgets.ICheckable
		 * ICheckable}s state is changed.
		 *
		 * @param aGroup     The group originating the callback
		 * @param aCheckedId The ID of the newly checked {@link com.melrato.vitadock.ui.widgets.ICheckable ICheckable}
		 */
		public abstract void onCheckedChanged(CheckableGroup aGroup, int aCheckedId);
	}

	//custom listener
	public static final class OnCheckedChangeCheckableGroupListener {
		/**
		 * The reference is weak so that children holding this listener do not keep the group
		 * alive.
		 */
		private WeakReference<CheckableGroup> mCheckableGroupReference;

		private OnCheckedChangeCheckableGroupListener(CheckableGroup aCheckableGroup) {
			mCheckableGroupReference = new WeakReference<CheckableGroup>(aCheckableGroup);
		}

		@SuppressWarnings("UnusedDeclaration")
		public void onCheckedChanged(ICheckable aButtonView, boolean aIsChecked) {
			if (mCheckableGroupReference != null) {
				CheckableGroup group = mCheckableGroupReference.get();
				if (group != null) {
					group.onCheckedChanged(aButtonView, aIsChecked);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CheckableGroup.LayoutParams generateLayoutParams(AttributeSet aAttributes) {
		return new CheckableGroup.LayoutParams(getContext(), aAttributes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams aParameters) {
		return aParameters instanceof CheckableGroup.LayoutParams;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new CheckableGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Reacting to a child's change: the previous child is unchecked under the guard, which stops
	 * its own callback from re-entering here. The new id is always taken from the child, even when
	 * aIsChecked is false.
	 */
	protected void onCheckedChanged(ICheckable aButtonView, boolean aIsChecked) {
		if (!mProtectFromCheckedChange) {
			mProtectFromCheckedChange = true;
			if (mCheckedId != -1)
				setCheckedStateForView(mCheckedId, false);
			mProtectFromCheckedChange = false;
			int id = ((View) aButtonView).getId();
			setCheckedId(id);
		}
	}

	/////////////
	// LAYOUTS //
	/////////////

	/**
	 * This set of layout parameters defaults the width and the height of
	 * the children to {@link #WRAP_CONTENT} when they are not specified in the
	 * XML file. Otherwise, this class ussed the value read from the XML file.
	 */
	public static class LayoutParams extends LinearLayout.LayoutParams {
		/**
		 * {@inheritDoc}
		 */
		public LayoutParams(Context aContext, AttributeSet aAttributes) {
			super(aContext, aAttributes);
		}

		/**
		 * {@inheritDoc}
		 */
		public LayoutParams(int aWidth, int aHeight) {
			super(aWidth, aHeight);
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("UnusedDeclaration")
		public LayoutParams(int aWidth, int aHeight, float aWeight) {
			super(aWidth, aHeight, aWeight);
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("UnusedDeclaration")
		public LayoutParams(android.view.ViewGroup.LayoutParams aParameters) {
			super(aParameters);
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("UnusedDeclaration")
		public LayoutParams(MarginLayoutParams aSource) {
			super(aSource);
		}

		/**
		 * <p>Fixes the child's width to
		 * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT} and the child's
		 * height to  {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT WRAP_CONTENT}
		 * when not specified in the XML file.</p>
		 *
		 * @param aTypedArray the styled attributes set
		 * @param aWidthAttribute the width attribute to fetch
		 * @param aHeightAttribute the height attribute to fetch
		 */
		@Override
		protected void setBaseAttributes(TypedArray aTypedArray, int aWidthAttribute, int aHeightAttribute) {
			// Missing width or height falls back to WRAP_CONTENT instead of the exception the base
			// class would throw.
			if (aTypedArray.hasValue(aWidthAttribute)) { width = aTypedArray.getLayoutDimension(aWidthAttribute, "layout_width"); }
			else { width = WRAP_CONTENT; }
			if (aTypedArray.hasValue(aHeightAttribute)) { height = aTypedArray.getLayoutDimension(aHeightAttribute, "layout_height"); }
			else { height = WRAP_CONTENT; }
		}
	}

	////////////////
	// COLLECTORS //
	////////////////

	//This is used to register listener and checked change propagation
	//not for general pass through
	private class PassThroughHierarchyChangeListener implements
			ViewGroup.OnHierarchyChangeListener {
		private OnHierarchyChangeListener mOnHierarchyChangeListener;

		/**
		 * {@inheritDoc}
		 */
		public void onChildViewAdded(View aParent, View aChild) {
			handleChildViewAdded(aParent, aChild);
			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewAdded(aParent, aChild);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		public void onChildViewRemoved(View aParent, View aChild) {
			handleChildViewRemoved(aParent, aChild);
			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewRemoved(aParent, aChild);
			}
		}
	}

}
