package com.melrato.vitadock.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows at most one of its registered views at a time. Layout ids from showView and generated keys
 * from registerView share one key space.
 */
public class ViewSelector extends FrameLayout {

	public interface ICallback{
		void execute();
	}

	private int currentKey = 0;
	//holds views
	private SparseArray<View> mViews;

	//////////
	// Init //
	//////////

	public ViewSelector(Context context) {
		super(context);
		initialize();
	}

	public ViewSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize(){
		mViews = new SparseArray<View>();
	}

	//////////////
	// Managing //
	//////////////

	/**
	 * This method is meant to be used at inflation time in order to add the views.
	 *
	 * <p>This method inflates the layout and hides all the views. The inflated view is added to
	 * the internal collection and then return the inflated {@link android.view.View}</p>
	 *
	 * <p>If the View id layoutID is already inflated this method will hide any views and leave
	 * the corresponding view visible.</p>
	 *
	 * @param layoutID the layout id indication the view to show
	 * @return the inflated view
	 * @see android.view.LayoutInflater#inflate(int, android.view.ViewGroup)
	 */
	public View showView(int layoutID) {
		View ret = null;
		// A layout is inflated only the first time; later calls reuse the stored view.
		if (mViews.indexOfKey(layoutID) < 0) {
			//the fprameLayout.LayoutParams require a parent implementing LayoutParams
			//so in order to have any we create the dummy frameLayout
			FrameLayout toInflate = new FrameLayout(getContext());
			// With attachToRoot true, inflate returns the wrapper frame, so the wrapper is what
			// gets stored and shown.
			ret = LayoutInflater.from(getContext()).inflate(layoutID, toInflate, true);
			addView(toInflate);
			mViews.put(layoutID, ret);
		}
		//hide any views
		hideAllViews();
		//get the view
		ret = mViews.get(layoutID);
		//show the view
		ret.setVisibility(VISIBLE);
		return ret;
	}

	/**
	 * Adds the view hidden under the next free key.
	 *
	 * @param view the view to register
	 * @return the key the view was registered with
	 */
	public int registerView(View view){
		int ret = -1;
		//check for uniqueKey...
		while (mViews.indexOfKey(currentKey) > -1){ currentKey++;}
		addView(view);
		mViews.put(currentKey, view);
		view.setVisibility(GONE);
		ret = currentKey;
		return ret;
	}

	public int unregisterView(View aView){
		// MIN_VALUE is returned when the view was not registered.
		int key = Integer.MIN_VALUE;
		int size = mViews.size();
		for (int i = 0; i < size; i++){
			// A null value stored in the array would throw here.
			if (mViews.valueAt(i).equals(aView)){
				key = mViews.keyAt(i);
				break;
			}
		}
		if (key != Integer.MIN_VALUE){
			aView.setVisibility(GONE);
			removeView(aView);
			mViews.remove(key);
		}
		return key;
	}

	public boolean unregisterView(int aLayoutID){
		boolean ret = false;
		if (mViews.indexOfKey(aLayoutID) > -1) {
			View view = mViews.get(aLayoutID);
			mViews.remove(aLayoutID);
			if (view != null) ret = true;
			// A view stored by showView is its wrapper frame, which is the direct child, so
			// removeView works.
			if (ret) removeView(view);
		}
		return ret;
	}

	/**
	 * Hides all views in {@link com.melrato.vitadock.ui.layouts.ViewSelector}.
	 */
	public void hideAllViews(){
		int size = mViews.size();
		for (int i = 0; i < size; i++){
			mViews.valueAt(i).setVisibility(GONE);
		}
	}

}
