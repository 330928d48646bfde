package com.melrato.vitadock.ui.widgets.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.interfaces.IOnInterceptTouchListener;

/**
 * A ViewFlipper whose page changes pick a "next" or "prev" animation pair by comparing old and new
 * child index, optionally drawing children in reverse order and syncing a TabsController's checked
 * tab.
 */
public class TabsLayout extends ViewFlipper {
	
	private static final String TAG = "TabsLayout";
	
	protected static final int RESOURCE_REFERENCE_NOT_SET = -1;
	
	// attributes
	protected boolean mReverseChildDrawingOrder;	
	protected Animation mAnimationNextForInView;
	protected Animation mAnimationNextForOutView;
	protected Animation mAnimationPrevForInView;
	protected Animation mAnimationPrevForOutView;
	private int mTabsControllerId;
		
	protected TabsController mTabsController;
	
	private IOnInterceptTouchListener mOnInterceptTouchListener;
	
	private boolean mIsAttachedToWindow;

	public TabsLayout(Context aContext) {
		super(aContext);
		initialize(aContext, null);
	}
	
	public TabsLayout(Context aContext, AttributeSet aAttributes){
		super(aContext, aAttributes);
		initialize(aContext, aAttributes);
	}
	
	private void initialize(Context aContext, AttributeSet aAttributes) {
		// -1 means no controller id was given; onAttachedToWindow only resolves ids other than -1.
		mTabsControllerId  = -1;
		if (aAttributes != null) {
			// first chunk of attributes: tabs controller id (0) and reverse drawing order (1)
			TypedArray attributes = aContext.obtainStyledAttributes(aAttributes, R.styleable.TabsLayout);
			boolean reverseOrder = attributes.getBoolean(1, isReverseChildDrawingOrder());
			// getChildDrawingOrder is only consulted when children drawing order is enabled, so
			// the flag and the stored value must be set together.
			setChildrenDrawingOrderEnabled(reverseOrder);
			setReverseChildDrawingOrder(reverseOrder);
			// The id is only stored here because the controller view cannot be looked up before
			// the layout is attached to the window.
			mTabsControllerId = attributes.getResourceId(0, -1);
			attributes.recycle();
			
			// second chunk of attributes: in-next, out-next, in-prev, out-prev animations
			attributes = aContext.obtainStyledAttributes(aAttributes, R.styleable.ChildViewsTransitionAnimations);
			int inNextAnim = attributes.getResourceId(0, -1);
			int outNextAnim = attributes.getResourceId(1, -1);
			int inPrevAnim = attributes.getResourceId(2, -1);
			int outPrevAnim = attributes.getResourceId(3, -1);
			attributes.recycle();
			
			// A missing animation attribute leaves that direction unanimated (null) rather than
			// keeping an older value.
			setInNextAnimation(inNextAnim != -1 ? AnimationUtils.loadAnimation(aContext, inNextAnim) : null);
			setOutNextAnimation(outNextAnim != -1 ? AnimationUtils.loadAnimation(aContext, outNextAnim) : null);
			setInPrevAnimation(inPrevAnim != -1 ? AnimationUtils.loadAnimation(aContext, inPrevAnim) : null);
			setOutPrevAnimation(outPrevAnim != -1 ? AnimationUtils.loadAnimation(aContext, outPrevAnim) : null);
		}
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEvent) {
		boolean ret = false;
		
		if(mOnInterceptTouchListener != null) {
			// Both results are OR-ed, so the listener can claim the gesture but cannot stop the
			// superclass from intercepting it.
			ret |= mOnInterceptTouchListener.onInterceptTouch(this, aEvent);
		}
		
		ret |= super.onInterceptTouchEvent(aEvent);
		
		return ret;
	}
	
	@Override
    protected int getChildDrawingOrder(int aChildCount, int aDrawingIndex) {
        if (isReverseChildDrawingOrder()) {
        	// Reversed order draws the last child first, e.g. with 3 children drawing index 0 maps
        	// to child 2.
        	return aChildCount - 1 - aDrawingIndex;
        } else {
        	return aDrawingIndex; 
        }
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mIsAttachedToWindow = true;
		
		if (mTabsControllerId != -1) {
			// The root view is complete only once attached; resetting the id to -1 keeps later
			// re-attachments from looking it up again.
			setTabsController(mTabsControllerId);
			mTabsControllerId = -1;
		}
	}

	/**
	 * Workaround for Android bug 6191, sometimes thrown by {@link ViewFlipper} when detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			// The flag is cleared before the superclass call so it stays false even if that call
			// throws.
			mIsAttachedToWindow = false;
			super.onDetachedFromWindow();
		} catch(IllegalArgumentException e) {
			// WORKAROUND FOR ABOVE BUG:
			try {
				// If the superclass throws, flipping is stopped by hand so the flipper does not
				// keep running while detached.
				stopFlipping();
			} catch(Throwable t) {
				Log.e(TAG, "Error that should never happen. Android bug 6191 (i.e. ViewFlipper onDetachedFromWindow) workaround failed...", t);
			}
		}
	}
	
//=========================================================================================================================
//	I N H E R I T E D      O V E R R I D E N      M E T H O D S
//=========================================================================================================================
	/**
	 * Deprecated. Sets both 'outPrev' and 'outNext' animations; set them separately instead.
	 */
	@Override
	@Deprecated
	public void setOutAnimation(Animation aAnimationForOutgoingView) {
		// Both directions get the same animation; setDisplayedChild overwrites the superclass
		// animation on every page change anyway.
		setOutPrevAnimation(aAnimationForOutgoingView);
		setOutNextAnimation(aAnimationForOutgoingView);
	}
	/**
	 * Deprecated. Set 'outPrev' and 'outNext' animations separately.
	 */
	@Override
	@Deprecated
	public void setOutAnimation(Context aContext, int aResourceId) {
		// This goes only to the superclass, so the per-direction animations are not changed and
		// the value is replaced on the next page change.
		super.setOutAnimation(aContext, aResourceId);
	}
	/**
	 * Deprecated. Sets both 'inPrev' and 'inNext' animations; set them separately instead.
	 */
	@Override
	@Deprecated
	public void setInAnimation(Animation aAnimationForIncomingView) {
		setInPrevAnimation(aAnimationForIncomingView);
		setInNextAnimation(aAnimationForIncomingView);
	}
	/**
	 * Deprecated. Set 'inPrev' and 'inNext' animations separately.
	 */
	@Override
	@Deprecated
	public void setInAnimation(Context aContext, int aResourceId) {
		super.setInAnimation(aContext, aResourceId);
	}
	
	/**
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Animation getInAnimation() {
		return super.getInAnimation();
	}
	/**
	 * @deprecated
	 */
	@Override
	@Deprecated
	public Animation getOutAnimation() {
		return super.getOutAnimation();
	}
	
//=========================================================================================================================
//	ANIMATIONS
//=========================================================================================================================
	/**
     * Get {@link Animation} to be played on incoming view when in next animation sequence is up.
     * 
     * @return Next animation sequence up incoming view animation
     */
    public Animation getInNextAnimation() {
    	return mAnimationNextForInView;
	}
    /**
     * Get {@link Animation} to be played on incoming view when in prev animation sequence is up.
     * 
     * @return Prev animation sequence up incoming view animation
     */
    public Animation getInPrevAnimation() {
    	return mAnimationPrevForInView;
	}
    /**
     * Get {@link Animation} to be played on outgoing view when in next animation sequence is up.
     * 
     * @return Next animation sequence up outgoing view animation
     */
    public Animation getOutNextAnimation() {
    	return mAnimationNextForOutView;
	}
    /**
     * Get {@link Animation} to be played on outgoing view when in prev animation sequence is up.
     * 
     * @return Prev animation sequence up outgoing view animation
     */
    public Animation getOutPrevAnimation() {
    	return mAnimationPrevForOutView;
	}
    
    /**
     * Set {@link Animation} to be played on incoming view when in next animation sequence is up.
     * 
     * @param aAnimationForIncomingViewWhileGointToNextView - animation for incoming view in view flip transition
     */
    public void setInNextAnimation(Animation aAnimationForIncomingViewWhileGointToNextView) {
    	mAnimationNextForInView = aAnimationForIncomingViewWhileGointToNextView;
    }
    /**
     * Set {@link Animation} to be played on outgoing view when in next animation sequence is up.
     * 
     * @param aAnimationForOutgoingViewWhileGointToNextView - animation for outgoing view in view flip transition
     */
    public void setOutNextAnimation(Animation aAnimationForOutgoingViewWhileGointToNextView) {
    	mAnimationNextForOutView = aAnimationForOutgoingViewWhileGointToNextView;
    }
    /**
     * Set {@link Animation} to be played on incoming view when in prev animation sequence is up.
     * 
     * @param aAnimationForIncomingViewWhileGointToPrevView - animation for incoming view in view flip transition
     */
    public void setInPrevAnimation(Animation aAnimationForIncomingViewWhileGointToPrevView) {
    	mAnimationPrevForInView = aAnimationForIncomingViewWhileGointToPrevView;
    }
    /**
     * Set {@link Animation} to be played on outgoing view when in prev animation sequence is up.
     * 
     * @param aAnimationForOutgoingViewWhileGointToPrevView - animation for outgoing view in view flip transition
     */
    public void setOutPrevAnimation(Animation aAnimationForOutgoingViewWhileGointToPrevView) {
    	mAnimationPrevForOutView = aAnimationForOutgoingViewWhileGointToPrevView;
    }

//=========================================================================================================================
//	T U R N   N E X T / P R E V   V I E W
//=========================================================================================================================
	/**
	 * Shows next page.
	 * 
	 * @param aAnimated - determinants if page turning should be animated
	 */
	public void showNext(boolean aAnimated) {
		// Passing one past the last child wraps to the first inside setDisplayedChild.
		setDisplayedChild(getDisplayedChild() + 1, aAnimated);
	}
	
	@Override
	public void showNext() {
		showNext(true);
	}
	
	/**
	 * Shows previous page.
	 *  
	 * @param aAnimated - determinants if page turning should be animated
	 */
	public void showPrevious(boolean aAnimated) {
		// Passing -1 from the first child wraps to the last inside setDisplayedChild.
		setDisplayedChild(getDisplayedChild() - 1, aAnimated);
	}
	
	@Override
	public void showPrevious() {
		showPrevious(true);
	}
	
	/**
     * Go to given child.
     * 
     * @param aGoToChildIndex - index of the wanted child.
	 * @param aAnimated - determinants if page should be changed with animation
     */
    public void setDisplayedChild(int aGoToChildIndex, boolean aAnimated) {
    	final int count = getChildCount();
    	// With no children nothing happens, so the wrap below never sees a count of zero.
    	if (count > 0) {
	    	if (aGoToChildIndex < 0) {
	    		// Out-of-range indexes wrap around: -1 becomes the last child and count becomes 0,
	    		// while larger jumps also land on 0.
	    		aGoToChildIndex = count - 1;
	    	} else if (aGoToChildIndex >= count) {
	    		aGoToChildIndex = 0;
	    	}
	    	
    		final int oldDisplayedChildIndex = getDisplayedChild();
	    	if (oldDisplayedChildIndex != aGoToChildIndex) {
			    if (aAnimated) {
			    	// Direction comes from the index, so a wrap from the last child to 0 plays the
			    	// "prev" animations.
			    	if (oldDisplayedChildIndex < aGoToChildIndex) {
			    		// next
			    		super.setOutAnimation(getOutNextAnimation());
						super.setInAnimation(getInNextAnimation());
			    	} else {
			    		// prev
			    		super.setOutAnimation(getOutPrevAnimation());
					    super.setInAnimation(getInPrevAnimation());
			    	}
			    } else {
			    	// Animations must be cleared, not just skipped, or the superclass would replay
			    	// the last pair set.
			    	super.setOutAnimation(null);
				    super.setInAnimation(null);
			    }
		    	super.setDisplayedChild(aGoToChildIndex);
		    	
		    	// The controller must hold a checkable for every child index; a shorter controller
		    	// would make this call fail.
		    	if(mTabsController != null) mTabsController.getCheckableAt(aGoToChildIndex).setChecked(true);
	    	} else if(aAnimated == false) {
	    		// Calling again without animation on the current child stops any running
	    		// transition and drops views still fading out.
	    		clearAnimation();
	    		clearDisappearingChildren();
	    	}
    	}
	}
	@Override
    public void setDisplayedChild(int aGoToChildIndex) {
		setDisplayedChild(aGoToChildIndex, true);
	}
	
//=========================================================================================================================
//	G E T T E R S   &   S E T T E R S
//=========================================================================================================================
	public void setReverseChildDrawingOrder(boolean aReverseChildDrawingOrder) {
		mReverseChildDrawingOrder = aReverseChildDrawingOrder;
	}
	
	public boolean isReverseChildDrawingOrder() {
		return mReverseChildDrawingOrder;
	}
	
	public TabsController getTabsController() {
		return mTabsController;
	}
	
	public void setTabsController(TabsController aTabsController) {
		// The controller is only replaced when it differs, and a null argument still replaces an
		// existing one.
		if(mTabsController == null || mTabsController.equals(aTabsController) == false) {
			mTabsController = aTabsController;
		}
	}
	
	/**
	 * Throws ClassCastException if the found view is not a TabsController; a missing view is
	 * stored as null.
	 */
	public void setTabsController(int aTabsControllerId) throws ClassCastException, NullPointerException {
		View tabsController = getRootView().findViewById(aTabsControllerId);
		
		setTabsController((TabsController) tabsController);
	}

	@Override
	public boolean isAttachedToWindow() {
		return mIsAttachedToWindow;
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener aListener) { 
		// Only listeners that also implement IOnInterceptTouchListener take part in interception;
		// any other listener turns it off.
		if(aListener == null || (aListener instanceof IOnInterceptTouchListener) == false) {
			mOnInterceptTouchListener = null;
		} else {
			mOnInterceptTouchListener = (IOnInterceptTouchListener) aListener; 
		}
		super.setOnTouchListener(aListener);
	}
	
	public void setOnTouchListener(IOnInterceptTouchListener aListener) { 
		mOnInterceptTouchListener = aListener;
		super.setOnTouchListener(aListener);
	}
}
