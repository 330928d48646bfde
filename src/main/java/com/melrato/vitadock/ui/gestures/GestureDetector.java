package com.melrato.vitadock.ui.gestures;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;

public class GestureDetector {
	
	/**
	 * System timeouts in milliseconds, read once per class load.
	 */
	private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	/**
	 * Message codes handled by GestureHandler.
	 */
	private static final int LONG_PRESS = 1;
	private static final int TAP = 2;
	
	/**
	 * A squared pixel distance: 400 is a 20 pixel radius, compared against squared deltas.
	 */
	private int mBiggerTouchSlopSquare = 20 * 20;
	private int mTouchSlopSquare;
	private int mDoubleTapSlopSquare;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;

	private boolean mStillDown;
	private boolean mInLongPress;
	private boolean mAlwaysInTapRegion;
	private boolean mAlwaysInBiggerTapRegion;
	
	private boolean mInScroll;
	private boolean mInLongScroll;

	private boolean mIsLongPressEnabled;
	private boolean mIgnoreMultitouch;

	/**
     * Determines speed during touch scrolling
     */
    private VelocityTracker mVelocityTracker;

	private float mLastMotionY;
	private float mLastMotionX;
	private MotionEvent mCurrentDownEvent;
	private MotionEvent mPreviousUpEvent;
	private final Handler mHandler;
	
	private TouchListener mTouchListener;
	private LongPressListener mLongPressListener;
	private TapListener mTapListener;
	private SingleTapListener mSingleTapListener;
	private DoubleTapListener mDoubleTapListener;
	private ScrollListener mScrollListener;
	private LongScrollListener mLongScrollListener;
	private SwipeListener mSwipeListener;

	/**
	 * Interface for a class that will be called by a {@link GestureDetector}
	 * when a touch press occurs.
	 */
	public static interface TouchListener {

	    /*
	     * A touch event occure.
	     */
	    boolean onTouch(MotionEvent e);

	}

	/**
	 * Interface for a class that will be called by a {@link GestureDetector}
	 * when a long press occurs.
	 */
	public static interface LongPressListener {

	    /*
	     * A long press event occure.
	     */
	    void onLongPress(MotionEvent e);

	}
	
	/**
	 * Interface for a class that will be called by a {@link GestureDetector}
	 * when a tap press occurs.
	 */
	public static interface TapListener {

	    /*
	     * A tap event occure. Called on the up event of a touch that stayed
	     * within the tap region.
	     *
	     * @param e The up motion event of the touch.
	     * @return true if the event is consumed, else false
	     */
	    boolean onTap(MotionEvent e);

	}
	
	/**
	 * Interface for a class that will be called by a {@link GestureDetector}
	 * when a tap press occurs.
	 */
	public static interface SingleTapListener {

	    /*
	     * A tap event occure.
	     */
	    boolean onSingleTap(MotionEvent e);

	}
	
	/**
     * Interface for a class that will be called by a {@link GestureDetector}
     * when a double tap occurs.
     */
    public static interface DoubleTapListener {

        /*
         * A double tap event occure.
         *
         * @param e The down motion event of the first tap of the double-tap.
         * @return true if the event is consumed, else false
         */
    	boolean onDoubleTap(MotionEvent e);
    	
    }
    
    /**
     * Interface for a class that will be called by a {@link GestureDetector}
     * when the user scrolls.
     */
    public static interface ScrollListener {

        /*
         * The user is scrolling.
         *
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param xPos The distance on the X axis since the last handled move.
         * @param yPos The distance on the Y axis since the last handled move.
         * @return true if the event is consumed.
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float xPos, float yPos);

        /*
         * The user has started scrolling.
         *
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param xPos The distance on the X axis since the last handled move.
         * @param yPos The distance on the Y axis since the last handled move.
         * @return true if the event is consumed.
         */
        boolean onScrollBegin(MotionEvent e1, MotionEvent e2, float xPos, float yPos);

        /*
         * Sent when the current move has ended.
         */
    	void onScrollEnd();

    }
    
    /**
     * Interface for a class that will be called by a {@link GestureDetector}
     * when the user scrolls after a long press.
     */
    public static interface LongScrollListener {

        /**
         * The user has started scrolling after a long press.
         *
         * @param e1 The down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param xPos The distance on the X axis since the last handled move.
         * @param yPos The distance on the Y axis since the last handled move.
         * @return true if the event is consumed, else false
         */
        boolean onLongScrollBegin(MotionEvent e1, MotionEvent e2, float xPos, float yPos);

        /*
         * The user is scrolling after a long press.
         *
         * @param e1 The first down motion event that started the scrolling.
         * @param e2 The move motion event that triggered the current onScroll.
         * @param xPos The distance since the previous move event.
         * @param yPos The distance since the previous move event.
         * @return true if the event is consumed, else false
         */
        boolean onLongScroll(MotionEvent e1, MotionEvent e2, float xPos, float yPos);
        
        /*
         * Sent when the current move has ended.
         */
    	void onLongScrollEnd();

    }
	
	/**
     * Interface for a class that will be called by a {@link GestureDetector}
     * when a swipe occurs.
     */
    public static interface SwipeListener {

        /**
         * The user has lifted the finger after a fast move.
         *
         * @param e1 The first down motion event that started the fast scrolling.
         * @param e2 The up motion event that triggered the current onSwipe.
         * @param xPosVelocity The velocity in pixels per second on the X axis.
         * @param yPosVelocity The velocity in pixels per second on the Y axis.
         * @return true if the event is consumed, else false
         */
        boolean onSwipe(MotionEvent e1, MotionEvent e2, float xPosVelocity, float yPosVelocity);

    }

	public GestureDetector(Context aContext) {
        this(aContext, (Handler) null);
    }

    public GestureDetector(Context aContext, Handler aHandler) {
        // Multitouch is ignored by default when the app targets FROYO or later.
        this(aContext, aHandler, aContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO);
    }

    public GestureDetector(Context aContext, Handler aHandler, boolean aIgnoreMultitouch) {
        if (aHandler != null) {
            // Messages run on the given handler's looper, or otherwise on the looper of the thread
            // that constructs the detector.
            mHandler = new GestureHandler(new WeakReference<GestureDetector>(this), aHandler);
        } else {
            mHandler = new GestureHandler(new WeakReference<GestureDetector>(this));
        }

        init(aContext, aIgnoreMultitouch);
    }

    private static class GestureHandler extends Handler {
        final WeakReference<GestureDetector> mWeakReference;

        GestureHandler(WeakReference<GestureDetector> aDetector) {
            super();

            mWeakReference = aDetector;
        }

        GestureHandler(WeakReference<GestureDetector> aDetector, Handler aHandler) {
            super(aHandler.getLooper());

            mWeakReference = aDetector;
        }

        @Override
        public void handleMessage(Message aMessage) {
            // A weak reference keeps pending messages from holding the detector alive. Messages
            // for a collected detector are dropped.
            GestureDetector detector = mWeakReference.get();
            if (detector != null) {
                switch (aMessage.what) {
                    case LONG_PRESS:
                        detector.dispatchLongPress();
                        break;
                    case TAP:
                        // A delayed single tap fires only if the finger is already up, and it
                        // reports the down event of that tap.
                        if (detector.mSingleTapListener != null && !detector.mStillDown) {
                        	detector.mSingleTapListener.onSingleTap(detector.mCurrentDownEvent);
                        }
                        break;

                    default:
                        throw new RuntimeException("Unknown message " + aMessage); //never
                }
            }
        }
    }

    private void init(Context aContext, boolean aIgnoreMultitouch) {
    	mIgnoreMultitouch = aIgnoreMultitouch;
        final ViewConfiguration configuration = ViewConfiguration.get(aContext);
        final int touchSlop = configuration.getScaledTouchSlop();
        final int doubleTapSlop = configuration.getScaledDoubleTapSlop();

        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Slops are stored squared to match the squared distances computed from touch deltas.
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    public boolean onTouchEvent(MotionEvent aEvent) {
        final int action = aEvent.getAction();
        final float y = aEvent.getY();
        final float x = aEvent.getX();

        boolean handled = false;

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(aEvent);

    	// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
    	// match whichever pointer changed.
    	switch (action & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_POINTER_DOWN:
    			if (mIgnoreMultitouch) {
                    cancel();
                }
                break;
    		case MotionEvent.ACTION_MOVE:
                {
    				// Moves during a long press are handled only when a LongScrollListener is set,
    				// which is why the long-scroll calls below need no null check. When multitouch
    				// is ignored, moves with more than one pointer are dropped.
    				if ((!mInLongPress || mLongScrollListener != null) && (!mIgnoreMultitouch || aEvent.getPointerCount() <= 1)) {
    	    			// Deltas are last position minus current, so a finger moving from x 100 to
    	    			// x 90 gives scrollX = 10.
    	    			final float scrollX = mLastMotionX - x;
    	    			final float scrollY = mLastMotionY - y;
    	    			if (mAlwaysInTapRegion) {
    	    				// While still in the tap region, distance is measured from the down
    	    				// point, not from the last move. Squares are compared to avoid a
    	    				// square root: with touchSlop 8 the limit is 64, and a delta of (5, 6)
    	    				// gives 61, which still counts as a tap.
    	    				final int deltaX = (int) (x - mCurrentDownEvent.getX());
                            final int deltaY = (int) (y - mCurrentDownEvent.getY());
                            int distance = (deltaX * deltaX) + (deltaY * deltaY);
                            if (distance > mTouchSlopSquare) {
                            	if (mInLongPress) {
                            		if (mInLongScroll) {
                                		handled = mLongScrollListener.onLongScroll(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                    } else {
                                    	handled = mLongScrollListener.onLongScrollBegin(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                    	mInLongScroll = true;
                                    }
                            	} else if (mScrollListener != null) {
                            		if (mInScroll) {
                                		handled = mScrollListener.onScroll(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                    } else {
                                    	handled = mScrollListener.onScrollBegin(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                    	mInScroll = true;
                                    }
                            	}
                            	// Once the slop is exceeded the tap region is left for the rest of
                            	// the gesture. Pending TAP and LONG_PRESS messages are removed so
                            	// a drag never ends as a single tap or a long press.
                            	mLastMotionX = x;
                                mLastMotionY = y;
                                mAlwaysInTapRegion = false;
                            	mHandler.removeMessages(TAP);
                            	mHandler.removeMessages(LONG_PRESS);
                            }
                            // The larger region is tracked separately and only feeds the
                            // double-tap check.
                            if (distance > mBiggerTouchSlopSquare) {
                                mAlwaysInBiggerTapRegion = false;
                            }
    	    			} else if ((Math.abs(scrollX) >= 1) || (Math.abs(scrollY) >= 1)) {
    	    				if (mInLongPress) {
                        		if (mInLongScroll) {
                            		handled = mLongScrollListener.onLongScroll(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                } else {
                                	handled = mLongScrollListener.onLongScrollBegin(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                	mInLongScroll = true;
                                }
                        	} else if (mScrollListener != null) {
                        		if (mInScroll) {
                            		handled = mScrollListener.onScroll(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                } else {
                                	handled = mScrollListener.onScrollBegin(mCurrentDownEvent, aEvent, scrollX, scrollY);
                                	mInScroll = true;
                                }
                        	}
                    		mLastMotionX = x;
                            mLastMotionY = y;
    	    			}
    				}
    				break;
                }
    		case MotionEvent.ACTION_UP:
                {
    				mStillDown = false;
    				// The up event is copied so it outlives this call. It becomes mPreviousUpEvent
    				// for the double-tap check on the next down.
    				MotionEvent currentUpEvent = MotionEvent.obtain(aEvent);
    				if (mInScroll && mScrollListener != null) {
                		mScrollListener.onScrollEnd();
                	}
    				if (mInLongScroll && mLongScrollListener != null) {
    					mLongScrollListener.onLongScrollEnd();
                    }
                    // A gesture that became a long press produces no tap or swipe on release.
                    if (mInLongPress) {
                    	mHandler.removeMessages(TAP);
                    	mInLongPress = false;
                    } else if (mAlwaysInTapRegion) {
                        if (mTapListener != null) {
                        	handled = mTapListener.onTap(aEvent);
                        }
                    } else {
                    	// A fling must travel the minimum tap distance
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Units of 1000 give pixels per second, capped at the maximum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                        final float velocityY = velocityTracker.getYVelocity();
                        final float velocityX = velocityTracker.getXVelocity();

                        // Exceeding the minimum on either axis is enough for a swipe.
                        if ((Math.abs(velocityY) > mMinimumFlingVelocity) || (Math.abs(velocityX) > mMinimumFlingVelocity)){
                        	if (mSwipeListener != null) {
                        		handled = mSwipeListener.onSwipe(mCurrentDownEvent, aEvent, velocityX, velocityY);
                            }
                        }
                    }
                    if (mPreviousUpEvent != null) {
                    	mPreviousUpEvent.recycle();
                    }
                    mPreviousUpEvent = currentUpEvent;
                    // The tracker is released at the end of every gesture and obtained again on
                    // the next event, so getVelocityTracker returns null between gestures.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                	// TAP is left pending on purpose, so the single tap can still fire after
                	// DOUBLE_TAP_TIMEOUT if no second down arrives.
                	mHandler.removeMessages(LONG_PRESS);
                    break;
                }
    		case MotionEvent.ACTION_CANCEL:
                {
                    cancel();
                    break;
                }
    		case MotionEvent.ACTION_POINTER_UP:
                {
    				// With two pointers down, the remaining one has the other index: if index 0
    				// lifts, index 1 stays. Moving the last position to it avoids a jump on the
    				// next move. The tracker is reset so the lifted finger's history does not
    				// affect a later swipe.
    				if (mIgnoreMultitouch && aEvent.getPointerCount() == 2) {
	    				// Determine focal point
                        final int id = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        final int lastFocusIndex = id == 0 ? 1 : 0;
                        final float lastFocalX = aEvent.getX(lastFocusIndex);
                        final float lastFocalY = aEvent.getY(lastFocusIndex);

                        mLastMotionX = lastFocalX;
                        mLastMotionY = lastFocalY;
                        mVelocityTracker.recycle();
            			mVelocityTracker = VelocityTracker.obtain();
    				}

                    break;
                }
    		case MotionEvent.ACTION_DOWN:
                {
    				if (mTouchListener != null) {
    					handled |= mTouchListener.onTouch(aEvent);
                    }

                    // A pending TAP means the previous down was less than DOUBLE_TAP_TIMEOUT ago.
                    // Removing it suppresses that earlier single tap whether or not this down
                    // completes a double tap.
                    final boolean hadTapMessage = mHandler.hasMessages(TAP);
                    if (hadTapMessage) mHandler.removeMessages(TAP);
                    if ((mCurrentDownEvent != null) && (mPreviousUpEvent != null) && hadTapMessage &&
                            isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, aEvent)) {
                        //if can perform double tap
                    	if (mDoubleTapListener != null) {
                    		// This must run before mCurrentDownEvent is replaced below, so the
                    		// listener receives the first tap's down event.
                    		handled |= mDoubleTapListener.onDoubleTap(mCurrentDownEvent);
                    	}
                    } else {
                        // This is a first down. Set a timer to send a tap event after DOUBLE_TAP_TIMEOUT
                        // if no double tap gesture was matched
                        mHandler.sendEmptyMessageDelayed(TAP, DOUBLE_TAP_TIMEOUT);
                    }
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // The detector owns its copies of events and recycles each one before
                    // replacing it.
                    if (mCurrentDownEvent != null) {
                        mCurrentDownEvent.recycle();
                    }
                    mCurrentDownEvent = MotionEvent.obtain(aEvent);
                    // Per-gesture state is reset on every down.
                    mAlwaysInTapRegion = true;
                    mAlwaysInBiggerTapRegion = true;
                    mStillDown = true;
                    mInLongPress = false;
                    mInScroll = false;
                    mInLongScroll = false;

                    if (mIsLongPressEnabled) {
                        mHandler.removeMessages(LONG_PRESS);
                        // The time is absolute uptime taken from the down event. For example, a
                        // 100 ms tap timeout plus a 500 ms long-press timeout fires 600 ms after
                        // the finger went down, unless an up, a cancel or leaving the tap region
                        // removes the message first.
                        mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime()
                                + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                    }
                    break;
                }
    	}

        return handled;
    }

    /**
     * End callbacks fire only for scrolls that actually began. All pending messages and region
     * flags are cleared, so nothing fires until the next down.
     */
    private void cancel() {
        mHandler.removeMessages(LONG_PRESS);
        mHandler.removeMessages(TAP);
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mStillDown = false;
        mAlwaysInTapRegion = false;
        mAlwaysInBiggerTapRegion = false;
        mInLongPress = false;
        if (mInScroll && mScrollListener != null) {
    		mScrollListener.onScrollEnd();
    	}
        if (mInLongScroll && mLongScrollListener != null) {
        	mLongScrollListener.onLongScrollEnd();
        }
        mInScroll = false;
        mInLongScroll = false;
    }

    /**
     * A double tap requires three things: the first touch never left the larger region, at most
     * DOUBLE_TAP_TIMEOUT between the first up and the second down, and the two downs within the
     * double-tap slop. With a slop of 100, downs 60 and 70 pixels apart give 3600 + 4900 = 8500,
     * which is under 10000.
     */
    private boolean isConsideredDoubleTap(final MotionEvent firstDown, final MotionEvent firstUp,
    		final MotionEvent secondDown) {
        if (!mAlwaysInBiggerTapRegion) {
            return false;
        }

        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }

        // Coordinates are truncated to int before subtracting.
        final int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        final int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    /**
     * Removing TAP ensures a long press is never followed by a single tap. mInLongPress routes
     * later moves to the LongScrollListener.
     */
    private void dispatchLongPress() {
    	mHandler.removeMessages(TAP);
        mInLongPress = true;
        if (mLongPressListener != null) {
            mLongPressListener.onLongPress(mCurrentDownEvent);
        }
    }

    public VelocityTracker getVelocityTracker() {
        return mVelocityTracker;
    }

    /**
     * This takes effect on the next down, since the long-press message is scheduled only there.
     */
    public void setIsLongPressEnabled(boolean aIsLongPressEnabled) {
        mIsLongPressEnabled = aIsLongPressEnabled;
    }

    /**
     * @return true if the long press is enabled.
     */
    public boolean isLongPressEnabled() {
        return mIsLongPressEnabled;
    }

    /**
     * Set a TouchListener to listen to touch events.
     */
    public void setTouchListener(TouchListener aPressListener) {
        mTouchListener = aPressListener;
    }

    /**
     * Set a LongPressListener to listen to the touch event.
     */
    public void setLongPressListener(LongPressListener aLongPressListener) {
        mLongPressListener = aLongPressListener;
    }

    /**
     * Set a TapListener to listen to the touch event.
     */
    public void setTapListener(TapListener aTapListener) {
        mTapListener = aTapListener;
    }

    /**
     * Set a SingleTapListener to listen to the touch event.
     */
    public void setSingleTapListener(SingleTapListener aSingleTapListener){
        mSingleTapListener = aSingleTapListener;
    }

    /**
     * Set a DoubleTapListener to listen to the touch event.
     */
    public void setDoubleTapListener(DoubleTapListener aDoubleTapListener) {
        mDoubleTapListener = aDoubleTapListener;
    }
    
    /**
     * Set a ScrollListener to listen to the touch event.
     */
    public void setScrollListener(ScrollListener aScrollListener) {
        mScrollListener = aScrollListener;
    }
    
    /**
     * Set a LongScrollListener to listen to the touch event.
     */
    public void setLongScrollListener(LongScrollListener aLongScrollListener) {
        mLongScrollListener = aLongScrollListener;
    }

	/**
     * Set a SwipeListener to listen to the touch event.
     */
    public void setSwipeListener(SwipeListener aSwipeListener) {
        mSwipeListener = aSwipeListener;
    }

}
