package com.melrato.vitadock.ui.layouts;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.application.VitadockApplication;
import com.melrato.vitadock.ui.interfaces.IZoomAnimable;
import com.melrato.vitadock.ui.widgets.Dock;
import com.melrato.vitadock.ui.widgets.DockIcon;
import com.melrato.vitadock.ui.widgets.Scroller;
import com.melrato.vitadock.ui.widgets.VDTextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Layout manager that places its child screens on a grid, lets the user swipe
 * between them and zoom out to an overview showing all screens.
 *
 * Zooming in or out requests portrait orientation from the activity.
 */
public class ScreensGrid extends FrameLayout {

	/**
	 * Switch for zoom-out orientation animations, currently off.
	 */
	public static final boolean NO_ZOOM_OUT_ORIENTATION_ANIMATIONS = false;

	/**
	 * Minimum fling velocity that snaps to a screen in the direction of the flick.
	 */
	private static float sSnapVelocity = 466.0f;

	/** Snap velocity at mdpi, scaled by the pixel density. */
	private static final float MDPI_SNAP_VELOCITY = 466;

	/** Minimum pixel delta for an average pinch. */
	private static float sMinimumPinchDistance = 66.0f;

	/** Minimum pixel delta for an average pinch at mdpi, scaled by the pixel density. */
	private static final float MDPI_MINIMUM_PINCH_DISTANCE = 66;

	/** Pixel density, set to 1.0 in case the system won't tell us. */
	private static float sDensity = 1.0f;

	/** The active layout we are scrolling too. */
	private ViewGroup mActiveLayout;

	/** List of zoom animatable icons. */
	private List<IZoomAnimable> mZoomAnimables;

	/** Fixes orientation and forcing re-measure events. */
	private boolean mLayoutFixed = false;

	/** Time it takes for the zoom animation to complete. */
	private static final int ZOOM_TIME = 500;
	
	/** Time it takes for the zoom animation to complete on startup. */
	private static final int STARTUP_ZOOM_TIME = 1000;

	/** Time it takes for a glide around to complete. */
	private static final int ZOOM_SCROLL_TIME = 2000;

	/** true tells whether we are scrolling the viewport after a snap. */
	private boolean mScrollerRunning;

	/** Left and top co-ordinates. */
	private int mScrollX, mScrollY;

	/** Layout ID of the active item so that it may be found quickly. */
	private int mActiveLayoutId;

	/** Smallest grid positions of the visible children. */
	private float mMinGridX, mMinGridY;

	/** Largest grid positions of the visible children. */
	private float mMaxGridX, mMaxGridY;

	/** Upperleft scroll limits in pixels. */
	private int mMinPixelX, mMinPixelY;

	/** Bottomright scroll limits in pixels. */
	private int mMaxPixelX, mMaxPixelY;

	/** Rest state. */
	private static final int TOUCH_STATE_REST = 0;

	/** User is dragging viewport. */
	private static final int TOUCH_STATE_SCROLLING = 1;

	/** User is pinching state. */
	private static final int TOUCH_STATE_ZOOM = 2;

	/** Rest, scrolling or pinching. */
	private int mTouchState = TOUCH_STATE_REST;

	/** X co-ord touch state. */
	private float mLastMotionX;

	/** Y co-ord touch state. */
	private float mLastMotionY;

	/** Velocitytracker, used for throwing events. */
	private VelocityTracker mVelocityTracker;

	/** Width of the view before it is enlarged in onLayout. */
	private int mLayoutBaseWidth;

	/** Height of the view before it is enlarged in onLayout. */
	private int mLayoutBaseHeight;

	/** Shorter side of the layout, the width of one screen. */
	private int mScreenWidth;

	/** Longer side of the layout, the height of one screen. */
	private int mScreenHeight;

	/** Pointer distance at the start of a pinch. */
	private double mZoomStartDistance;

	/** Stores horizontal center position of the previous pinch event. */
	private int mZoomStartX;

	/** Stores vertical center position of the previous pinch event. */
	private int mZoomStartY;

	/** Zoom level, FAR is zoomed out. */
	private int mZoomState;

	/** Zoom far scale (state where viewport shows all available icons) for the current orientation. */
	private float mZoomFarScale;
	
	/** Zoom far scale (portrait). */
	private float mPortraitZoomFarScale;
	
	/** Zoom far scale (landscape). */
	private float mLandscapeZoomFarScale;

	private static final int ZOOM_STATE_NEAR = 0;

	private static final int ZOOM_STATE_FAR = 1;

	private static final int ZOOM_STATE_ZOOMING_IN = 2;

	private static final int ZOOM_STATE_ZOOMING_OUT = 3;

	private int mZoomOutScrollPixelX;

	private int mZoomOutScrollPixelY;

	/** Dock holding the screen icons. */
	private Dock mDock;

	/** Responsible for scrolling the viewport. */
	private Scroller mScroller;

	/** Behind layer. */
	private BubbleBackground mBubbleBackground = null;

	/** List of child bubble backgrounds shifted on layout updates. */
	private List<BubbleBackground> mBubbleChildren;

	/** Bubble animations that need to be stopped or started when user selects or returns from icon. */
	private List<BubbleAnimation> mBubbleAnimations;

	/** Universe header label. */
	private String mZoomOutHeader;

	/** Header display. */
	private VDTextView mHeader = null;

	/** Displaying startup animation, to prevent animation refresh interruption. */
	private boolean mStartup = false;
	
	/** Listener for the startup zoom animation. */
	private AnimationListener mStartupAnimationListener;

	/**
	 * Constructor.
	 */
	public ScreensGrid(final Context context) {
		super(context);
		initialize();
	}

	/**
	 * Constructor.
	 */
	public ScreensGrid(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	/**
	 * A simple startup utilizing no animation listener.
	 */
	public void setStartup() {
		setStartup(null);
	}
	
	/**
	 * Requests the startup zoom animation on the next layout.
	 * 
	 * @param listener animation listener for useful callbacks.
	 */
	public void setStartup(final AnimationListener listener) {
		mStartup = true;
		mStartupAnimationListener = listener;
	}

	public void setDockInstance(final Dock dock) {
		mDock = dock;
	}

	/**
	 * Initializes the viewport and grid layout.
	 */
	private void initialize() {
		mBubbleChildren = new LinkedList<BubbleBackground>();
		mScroller = new Scroller(getContext());
        setWillNotDraw(false);

        // Multiply to tell the viewport what are the proper guidelines for the pixel density.
        sDensity = getContext().getResources().getDisplayMetrics().density;
        // The static thresholds are shared by every instance and set again by each new one.
        sSnapVelocity = MDPI_SNAP_VELOCITY * sDensity;
        sMinimumPinchDistance = MDPI_MINIMUM_PINCH_DISTANCE * sDensity;

        // Starts zoomed out; startupZoom switches to zoomed in when zooming is disabled.
        mZoomState = ZOOM_STATE_FAR; // universe zoom zooms out, all other zoom states will zoom in.
        mZoomOutHeader = getResources().getString(R.string.main_header_universe);
	}

	/**
	 * Stores unscaled icons within the grid layout into an array so that they may
	 * be zoomed easily and at any nesting depth.
	 */
	@Override
	protected void onFinishInflate() {
		if (mZoomAnimables == null) {
			mZoomAnimables = new LinkedList<IZoomAnimable>();
			fillZoomAnimables(this);
		}
		if (mBubbleAnimations == null) {
			mBubbleAnimations = new LinkedList<BubbleAnimation>();
			fillBubbleAnimations(this);
		}

		// Only direct children are bubble backgrounds shifted in onScrollChanged; the zoom and
		// float lists are searched recursively.
		int kidIndex = this.getChildCount();
		while(--kidIndex >= 0) {
			View kid = this.getChildAt(kidIndex);
			if (kid instanceof BubbleBackground) {
				mBubbleChildren.add((BubbleBackground) kid);
			}
		}
		super.onFinishInflate();
	}

	/**
	 * Tells the viewport where the bubble background is so that it may update it.
	 * 
	 * @param bkg an instance of orientation agnostic blurry background.
	 */
	public void setBubbleBackground(final BubbleBackground bkg) {
		mBubbleBackground = bkg;
	}

	/**
	 * Sets the header of the viewport so that it may be updated on lower portions of the viewport.
	 * 
	 * @param headerView header display on lower portion of the viewport.
	 */
	public void setHeader(final VDTextView headerView) {
		mHeader = headerView;
	}

	/**
	 * Updates the labels that greet the users after choosing an icon.
	 * 
	 * @param text string title of the head screen or universe view.
	 */
	private void updateHeaderText(final String text) {
		if (mHeader == null) {
			return;
		}
		mHeader.setText(text);
		mHeader.invalidate();
	}

    /**
     * Recursively finds icons or children capable of zooming and hiding into the universe view.
     *
     * @param vg container whose children are searched for zoom animables.
     */
    private void fillZoomAnimables(final ViewGroup vg) {
    	int kidIndex = vg.getChildCount();
    	while(--kidIndex >= 0) {
    		View kid = vg.getChildAt(kidIndex);
    		// A zoom animable is not searched further, so its own children are not added
    		// separately.
    		if(kid instanceof IZoomAnimable) {
    			mZoomAnimables.add((IZoomAnimable)kid);
    		} else if (kid instanceof ViewGroup) {
    			fillZoomAnimables((ViewGroup)kid);
    		}
    	}
    }

    /**
     * Recursively finds child icons with float animations that need to be stopped
     * and started during the animation layout zooms.
     *
     * @param vg container whose children are searched for bubble animations.
     */
    private void fillBubbleAnimations(final ViewGroup vg) {
    	int kidIndex = vg.getChildCount();
    	while(--kidIndex >= 0) {
    		View kid = vg.getChildAt(kidIndex);
    		if (kid instanceof BubbleAnimation) {
    			mBubbleAnimations.add((BubbleAnimation)kid);
    		} else if (kid instanceof ViewGroup) {
    			fillBubbleAnimations((ViewGroup)kid);
    		}
    	}
    }

    // ------------------------------------------------------------------

    /**
     * Returns whether the grid is zoomed in on a screen.
     */
	public boolean isZoomedIn() {
		return mZoomState == ZOOM_STATE_NEAR;
	}
	
    /**
     * Flips between zoom and near based on their current state (only if not zooming, must be zoomed in or out).
     */
	public void zoom() {
		if (mZoomState == ZOOM_STATE_NEAR) {
			if (mDock.isZoomingActive()) {
				zoomOut();
			}
		} else if (mZoomState == ZOOM_STATE_FAR) {
			zoomIn();
		}
	}

    /**
     * Performs animations from a zoomed in state to a zoomed out state.
     */
	public void zoomOut() {
		// Ignored unless zooming is enabled and the grid is fully zoomed in, so repeated pinches
		// during the animation do nothing.
		if (!mDock.isZoomingActive() || mZoomState != ZOOM_STATE_NEAR) {
			return; // only proceed if zooming animations are enabled and only from a zoomed in state.
		}

		// The dock stays disabled until the animation listener re-enables it.
		mDock.setEnabled(false); // KLUDGE: This temporarily disables the clicking of the dock items after click starts

		mZoomState = ZOOM_STATE_ZOOMING_OUT;

		SoundManager.getInstance().play(SoundManager.ZOOM_OUT);
		Interpolator interpolator = new DecelerateInterpolator();

		Animation zoomOutAnimation = getZoomOutAnimation(interpolator);

		zoomOutAnimation.setAnimationListener(new AnimationListener() {
		    @Override
		    public void onAnimationEnd(Animation animation) {
		    	switchRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// The state becomes FAR only when the animation ends, so a zoom() call in between
				// does nothing.
				mZoomState = ZOOM_STATE_FAR;
				mDock.setEnabled(true); // re-enable clicks on the dock icons.
				
				// start float animations
				for(BubbleAnimation animation1 : mBubbleAnimations) {
					animation1.startFloatAnimation();
				}
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    	// do nothing
		    }
		    @Override
		    public void onAnimationStart(Animation animation) {
		    	// do nothing
		    }
		});
		startAnimation(zoomOutAnimation);

		// start behind bubble background and update screensgrid background orientations (visual only)
		if (mBubbleBackground != null) {
			mBubbleBackground.startAnimation(getZoomOutAnimation(interpolator));
		}
		
		// apply interpolations on zoom animables (all other icons and bubble effects fading out)
		for(IZoomAnimable za : mZoomAnimables) {
			za.zoomOutAnim(ZOOM_TIME, interpolator);
		}

		// stop float animations
		for(BubbleAnimation animation : mBubbleAnimations) {
			animation.stopFloatAnimation();
		}

		mScrollerRunning = true;
		// The glide takes longer than the scale, so the scroll toward the overview centre
		// continues after the zoom finishes.
		mScroller.startScroll(mScrollX, mScrollY, mZoomOutScrollPixelX - mScrollX, mZoomOutScrollPixelY - mScrollY, ZOOM_SCROLL_TIME);
		updateHeaderText(mZoomOutHeader);
		mDock.setIconActive(DockIcon.TYPE_ZOOM_OUT);

		// The state is still ZOOMING_OUT here, so this branch does not run on this path.
		if (mZoomState == ZOOM_STATE_FAR) {
			VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
		}

		invalidate();
	}

    /**
     * Instantaneously performs a zoom out, for usage during rotation.
     */
	private void instantZoomOut() {
		if (!mDock.isZoomingActive()) {
			return; // only proceed if zooming animations are enabled
		}

		ScaleAnimation zoomOutAnimation = new ScaleAnimation(
				mZoomFarScale, mZoomFarScale,
				mZoomFarScale, mZoomFarScale,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		zoomOutAnimation.setFillAfter(true);
		// Fill-after keeps the far scale once this one millisecond animation ends, used when state
		// is restored.
		zoomOutAnimation.setDuration(1); // perform the zoom out as quick as possible

		startAnimation(zoomOutAnimation);

		if (mBubbleBackground != null) {
			ScaleAnimation animation = new ScaleAnimation(
					mZoomFarScale, mZoomFarScale,
					mZoomFarScale, mZoomFarScale,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			animation.setFillAfter(true);
			animation.setDuration(1); // perform the zoom out as quick as possible

			mBubbleBackground.startAnimation(animation);
		}

		for(IZoomAnimable za : mZoomAnimables) {
			za.zoomOutInstant();
		}

		mZoomState = ZOOM_STATE_FAR;
	}

    /**
     * When the universe is shown, zoom in animations will appear while the
     * activity starts.
     */
	private void startupZoom() {
		// Without zooming the grid starts zoomed in on the first reachable screen, growing from a
		// quarter of the overview scale to full size.
		if (!mDock.isZoomingActive()) { // without zooming, start zoomed in on the first reachable screen
			int firstAvailableIcon = mDock.getFirstReachableIconType();
			mDock.setIconActive(firstAvailableIcon);
			setActiveLayoutId(firstAvailableIcon);
			mZoomState = ZOOM_STATE_NEAR;

			ScaleAnimation zoomAwayAnimation = new ScaleAnimation(
					mZoomFarScale / 4, 1.0f,
					mZoomFarScale / 4, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			zoomAwayAnimation.setFillAfter(true);
			zoomAwayAnimation.setInterpolator(new DecelerateInterpolator());
			zoomAwayAnimation.setDuration(STARTUP_ZOOM_TIME);
			
			if (mStartupAnimationListener != null) {
				zoomAwayAnimation.setAnimationListener(mStartupAnimationListener);
			}

			startAnimation(zoomAwayAnimation);

			if (mBubbleBackground != null) {
				ScaleAnimation animation = new ScaleAnimation(
						mZoomFarScale / 4, 1.0f,
						mZoomFarScale / 4, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);

				animation.setFillAfter(true);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setDuration(STARTUP_ZOOM_TIME);
				mBubbleBackground.startAnimation(animation);
			}

			for(IZoomAnimable za : mZoomAnimables) {
				za.zoomInInstant();
			}
			
			// A duration of -1 derives the scroll time from the distance.
			snapToScreen(firstAvailableIcon, -1);
		} else { // grow from a quarter of the overview scale to the overview
			ScaleAnimation zoomOutAnimation = new ScaleAnimation(
					mZoomFarScale / 4, mZoomFarScale,
					mZoomFarScale / 4, mZoomFarScale,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
	
			zoomOutAnimation.setFillAfter(true);
			zoomOutAnimation.setInterpolator(new DecelerateInterpolator());
			zoomOutAnimation.setDuration(STARTUP_ZOOM_TIME);

			if (mStartupAnimationListener != null) {
				zoomOutAnimation.setAnimationListener(mStartupAnimationListener);
			}
	
			startAnimation(zoomOutAnimation);
	
			if (mBubbleBackground != null) {
				ScaleAnimation animation = new ScaleAnimation(
						mZoomFarScale / 4, mZoomFarScale,
						mZoomFarScale / 4, mZoomFarScale,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
	
				animation.setFillAfter(true);
				animation.setInterpolator(new DecelerateInterpolator());
				animation.setDuration(STARTUP_ZOOM_TIME);
	
				mBubbleBackground.startAnimation(animation);
			}
	
			for(IZoomAnimable za : mZoomAnimables) {
				za.zoomOutInstant();
			}
	
			mZoomState = ZOOM_STATE_FAR;
			mDock.setIconActive(DockIcon.TYPE_ZOOM_OUT);
		}
	}

    /**
     * Performs animations from a zoomed out state to a zoomed in state.
     */
	public void zoomIn() {
		if (mZoomState != ZOOM_STATE_FAR) {
			return; // must be at least zoomed out.
		}

		mDock.setEnabled(false); // KLUDGE: This temporarily disables the clicking of the dock items after click starts
		mZoomState = ZOOM_STATE_ZOOMING_IN;

		// The orientation is requested before the landscape check, so in landscape the state stays
		// ZOOMING_IN and the dock disabled until rotation restores the state.
		switchRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // force stay in Portrait mode
		
		Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	return; // disable zooming animation when in Landscape mode.
        }
        
		SoundManager.getInstance().play(new Random().nextInt(SoundManager.ZOOM_IN_SOUND_VERSIONS));
		Interpolator interpolator = new DecelerateInterpolator();

		Animation zoomInAnimation = getZoomInAnimation(interpolator);
		zoomInAnimation.setAnimationListener(new AnimationListener() {
		    @Override
		    public void onAnimationEnd(Animation animation) {
				mZoomState = ZOOM_STATE_NEAR;
				mDock.setEnabled(true); // KLUDGE XXX re-enable clicks on the dock icons.
				
				// start float animations
				for(BubbleAnimation animation1 : mBubbleAnimations) {
					animation1.startFloatAnimation();
				}
		    }
		    @Override
		    public void onAnimationRepeat(Animation animation) {
		    	// do nothing
		    }
		    @Override
		    public void onAnimationStart(Animation animation) {
		    	// do nothing
		    }
		});
		startAnimation(zoomInAnimation);
		
		if (mBubbleBackground != null) {
			mBubbleBackground.startAnimation(getZoomInAnimation(interpolator));
		}

		for(IZoomAnimable za : mZoomAnimables) {
			za.zoomInAnim(ZOOM_TIME, interpolator);
		}

		// stop float animations
		for(BubbleAnimation animation : mBubbleAnimations) {
			animation.stopFloatAnimation();
		}

		// The scroll to the chosen screen takes longer than the scale animation.
		snapToScreen(mActiveLayoutId, ZOOM_SCROLL_TIME);
	}

    /**
     * Sets the currently active layout id.
     *
     * @param id - usually represented by dock item type.
     */
	public void setActiveLayoutId(int id) {
		mActiveLayoutId = id;
	}

    /**
     * Returns the currently active layout id.
     *
     * @return an integer of the active item, usually represented by dock item type.
     */
	public int getActivelayoutId() {
		return mActiveLayoutId;
	}

    /**
     * Creates the zoom-out animation.
     *
     * @return A scale animation from full size to the overview scale.
     */
	private Animation getZoomOutAnimation(Interpolator interpolator) {
		ScaleAnimation zoomOutAnimation = new ScaleAnimation(
				1.0f,
				mZoomFarScale,
				1.0f,
				mZoomFarScale,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		zoomOutAnimation.setDuration(ZOOM_TIME);
		zoomOutAnimation.setFillAfter(true);
		if (interpolator != null) {
			zoomOutAnimation.setInterpolator(interpolator);
		}
		return zoomOutAnimation;
	}

    /**
     * Creates the zoom-in animation.
     *
     * @return A scale animation from the overview scale to full size.
     */
	private Animation getZoomInAnimation(Interpolator interpolator) {
		ScaleAnimation zoomInAnimation = new ScaleAnimation(
				mZoomFarScale,
				1.0f,
				mZoomFarScale,
				1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		zoomInAnimation.setDuration(ZOOM_TIME);
		zoomInAnimation.setFillAfter(true);
		if(interpolator != null) {
			zoomInAnimation.setInterpolator(interpolator);
		}

		return zoomInAnimation;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Advances the scroller and scrolls the viewport to its current position.
     */
	@Override
	public void computeScroll() {
		if (mScrollerRunning) {
			if (mScroller.computeScrollOffset()) {
				mScrollX = mScroller.getCurrX();
				mScrollY = mScroller.getCurrY();
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			} else {
				mScrollerRunning = false;
			}

			// The hardware acceleration workaround is needed only in the overview, where the view
			// stays scaled.
			if (mZoomState == ZOOM_STATE_FAR) {
				VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
			}
			
			invalidate();
		}
	}

	/**
	 * Does not really need to intercept the event when not scrolling nor zooming.
	 */
	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		// During zoom animations every event is taken so children cannot react mid-animation.
		if (mZoomState == ZOOM_STATE_ZOOMING_IN
		|| mZoomState == ZOOM_STATE_ZOOMING_OUT
		|| (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST)) {
			return true; // keep events away from the children during animations and active gestures.
		}

		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_MOVE: // checks to make sure user is finger dragging the page on this viewport
			// Only single-finger movement can start a drag here.
			int movePointerCount = event.getPointerCount();
			if (movePointerCount < 2) { // disable pinching
				checkForScroll(x, y);
			}
			break;
		case MotionEvent.ACTION_DOWN: // normal case: starts a pinch-zoom WHEN at least 2 are pressed at the same time
			int pointerCount = event.getPointerCount();
			if (pointerCount > 1) {
				mTouchState = TOUCH_STATE_ZOOM;

				// The pinch start uses the previous touch point as the second finger.
				final float dx = event.getX(0) - mLastMotionX;
				final float dy = event.getY(0) - mLastMotionY;

				mZoomStartDistance = FloatMath.sqrt(dx * dx + dy * dy);
				// The int cast applies to the sum before halving, so the midpoint is truncated.
				mZoomStartX = (int) (event.getX(0) + mLastMotionX) / 2;
				mZoomStartY = (int) (event.getY(0) + mLastMotionY) / 2;

				mLastMotionX = x;
				mLastMotionY = y;

				invalidate();
			} else if (mTouchState != TOUCH_STATE_ZOOM) {
				mLastMotionX = x;
				mLastMotionY = y;

				// A touch while the scroller still moves is taken as a drag so the children get no
				// click.
				if (mScrollerRunning) {
					if (mScroller.computeScrollOffset()) {
						// a scrolling animation is still running, treat the touch as a scroll.
						mTouchState = TOUCH_STATE_SCROLLING;
					} else {
						mScrollerRunning = false;
						mTouchState = TOUCH_STATE_REST;
					}
				} else {
					mTouchState = TOUCH_STATE_REST;
				}

				if (mZoomState == ZOOM_STATE_FAR) {
					VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
				}
				
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// intercept during scroll or pinch
		return (mZoomState != ZOOM_STATE_NEAR || mTouchState != TOUCH_STATE_REST);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
        // these scrolling or other states will interfere with this event (set this ignore user input)
        // in case anyone tries to pinch zoom or double tap rapidly while in the middle of this animation
		if(mZoomState == ZOOM_STATE_ZOOMING_IN
		|| mZoomState == ZOOM_STATE_ZOOMING_OUT) {
			return true;
		}

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		final float x = event.getX();
		final float y = event.getY();

		int action = event.getAction();

		// With several pointers the velocity tracker is skipped, so a pinch does not feed a fling.
		if (event.getPointerCount() > 1) {
			action = action & MotionEvent.ACTION_MASK;

			if (action <= MotionEvent.ACTION_POINTER_UP
			&& action >= MotionEvent.ACTION_POINTER_DOWN) {
				// ACTION_POINTER_DOWN (5) and ACTION_POINTER_UP (6) minus 5 become ACTION_DOWN (0)
				// and ACTION_UP (1), so the cases below handle them.
				action -= 0x05; // treat pointer down/up like a plain down/up.
			}
		} else {
			mVelocityTracker.addMovement(event);
		}

		double dist = 0;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (event.getPointerCount() > 1) {
				mTouchState = TOUCH_STATE_ZOOM;

				mLastMotionX = x;
				mLastMotionY = y;

				final float dx = event.getX(0) - event.getX(1);
				final float dy = event.getY(0) - event.getY(1);
				mZoomStartDistance = FloatMath.sqrt(dx * dx + dy * dy);

				mZoomStartX = (int) (event.getX(0) + event.getX(1)) / 2;
				mZoomStartY = (int) (event.getY(0) + event.getY(1)) / 2;
				invalidate();
			} else {
				if (mScrollerRunning) {
					if (mScroller.computeScrollOffset()) {
						mScroller.abortAnimation();

						// user has hit the screen while scrolling, stop the scroll.
						if (mZoomState == ZOOM_STATE_FAR) {
							VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
						}
						
						invalidate();
					} else {
						mScrollerRunning = false;
					}
				}

				mLastMotionX = x;
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mZoomState == ZOOM_STATE_NEAR) {
				if(mTouchState == TOUCH_STATE_ZOOM) {
					// On UP the second pointer is still present, so both pointer positions can be
					// read for the final distance.
					mTouchState = TOUCH_STATE_ZOOM;

					final float dx = event.getX(0) - event.getX(1);
					final float dy = event.getY(0) - event.getY(1);
					dist = FloatMath.sqrt(dx * dx + dy * dy);

					// The fingers must have moved closer by more than the density-scaled pinch
					// distance, 66 px at mdpi, to zoom out.
					if (mZoomStartDistance - dist > sMinimumPinchDistance) {
						zoomOut();
					}
				} else {
					snapByVelocity();
				}
			}

			if (mZoomState == ZOOM_STATE_FAR) {
				if (mTouchState == TOUCH_STATE_REST) {
					// At rest a tap in the overview zooms into the screen under the finger.
					int xPos = getNonZoomedX(x);
					int yPos = getNonZoomedY(y);

					zoomToPosition(xPos, yPos);
				} else if (mTouchState == TOUCH_STATE_ZOOM) {
					int xPos = getNonZoomedX(mZoomStartX);
					int yPos = getNonZoomedY(mZoomStartY);

					zoomToPosition(xPos, yPos);
				} else {
					// After a drag in the overview the view glides back to the overview centre.
					mScrollerRunning = true;
					mScroller.startScroll(mScrollX, mScrollY, mZoomOutScrollPixelX -  mScrollX, mZoomOutScrollPixelY - mScrollY);

					if (mZoomState == ZOOM_STATE_FAR) {
						VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
					}
					
					invalidate();
				}
			}

            /**
             * recycle elements.
             */
            if(mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            /**
             * redirect to swipe case for flicks.
             */
            if (mTouchState == TOUCH_STATE_ZOOM && event.getPointerCount() > 1) {
				mTouchState = TOUCH_STATE_SCROLLING;
			} else {
				mTouchState = TOUCH_STATE_REST;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState == TOUCH_STATE_REST) {
				checkForScroll(x, y);
            }

			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - x);
				int deltaY = (int) (mLastMotionY - y);

				mLastMotionX = x;
				mLastMotionY = y;

				int newX = mScrollX + deltaX;
				int newY = mScrollY + deltaY;

				// Clamps the drag so the scroll position stays within the outermost screen
				// corners.
				if (newX < mMinPixelX) {
					deltaX += mMinPixelX - newX;
				} else if (newX > mMaxPixelX) {
					deltaX += mMaxPixelX - newX;
				}

				if (newY < mMinPixelY) {
					deltaY += mMinPixelY - newY;
				} else if (newY > mMaxPixelY) {
					deltaY += mMaxPixelY - newY;
				}

				scrollBy(deltaX, deltaY);
				
				if (mZoomState == ZOOM_STATE_FAR) {
					VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
				}
				
				invalidate();
			}
			break;
		}

		// Keeps the cached scroll position in step with whatever the cases above scrolled.
		mScrollX = getScrollX();
		mScrollY = getScrollY();
		return true;
	}

	/**
	 * Finds the layout closest in the direction of travel, and the animates to this screen if the velocity was nice and fast, this makes it possible to skip screens.
	 */
	private void snapByVelocity() {
		final VelocityTracker velocityTracker = mVelocityTracker;
		// Units are pixels per second, matching sSnapVelocity.
		velocityTracker.computeCurrentVelocity(1000);
		// Negated so the vector points along the scroll direction, which is opposite to the finger
		// movement.
		float vx = -velocityTracker.getXVelocity();
		float vy = -velocityTracker.getYVelocity();
		float vl = (float) Math.hypot(vx, vy);

		if (vl < sSnapVelocity) {
			snapToNearest();
			return;
		}

		// Normalised so t0 below is the distance travelled along the flick direction.
		vx /= vl;
		vy /= vl;

		LayoutParams lp = (LayoutParams) getActiveLayout().getLayoutParams();

		final float psx = lp.gridPosX * mScreenWidth;
		final float psy = lp.gridPosY * mScreenHeight;
		float bestScore = Float.MAX_VALUE;

		// best candidate's frame starts off as our source frame
		int bestIndex = mActiveLayoutId;
		int kidIndex = this.getChildCount();
		while(--kidIndex >= 0) {
			// Compares a child index with the layout id, which only works because both are the
			// same number.
			if (kidIndex == mActiveLayoutId) {
				continue; // do not work on this frame
			}

			View kid = getChildAt(kidIndex);
			if (kid.getVisibility() != View.VISIBLE) {
				continue; // do not work on invisible frames
			}

			lp = (LayoutParams) kid.getLayoutParams();
			final float kx = lp.gridPosX * mScreenWidth;
			final float ky = lp.gridPosY * mScreenHeight;

			float dx = kx - psx;
			float dy = ky - psy;
			float t0 = dotProduct(dx, dy, vx,vy);
			// Only screens ahead of the active one in the flick direction are candidates.
			if (t0 > 0.0f) {
				float qx = psx + t0 * vx;
				float qy = psy + t0 * vy;
				float offLine = (float) Math.hypot(kx - qx, ky - qy);
				float distance = (float) Math.hypot(dx, dy);
				// Mostly rewards being close to the flick line, with a smaller penalty for
				// distance, so nearer screens in line win; a screen 100 px off the line and 500 px
				// away scores 100 + 100 = 200.
				float score = offLine + 0.2f * distance;

				if (score < bestScore) {
					bestIndex = kidIndex;
					bestScore = score;
				}
			}
		}

		// If no screen lies ahead, this snaps back to the active screen.
		snapToScreen(bestIndex);
	}

	/**
	 * Returns the value representing the dotProduct of 2 2D floats. 
	 * 
	 * @param ax x-pos of a
	 * @param ay y-pos of a
	 * @param bx x-pos of b
	 * @param by y-pos of b
	 * @return the dotproducted value of a and b
	 */
	private float dotProduct(float ax, float ay, float bx, float by) {
	    return ax * bx + ay * by;
	}

	/**
	 * Helper to get accurate x position in the universe when zoomed out
	 * @param x X position in screen coordinates
	 * @return X position (in zoomed out universe)
	 */
	private int getNonZoomedX(float x) {
		// Undoes the enlargement margin first, then the scale about the view centre; dx is how far
		// the scaled centre moves, for example 480/2*(1-1/0.5) = -240 at scale 0.5.
		int xScreenPos = (int)(x-(mLayoutBaseWidth*2));
		int dx = (int)((float)(mLayoutBaseWidth/2) * (1.0f-(1.0f/mZoomFarScale)));

		// Dividing by the scale maps an on-screen distance to universe pixels, so 100 px at scale
		// 0.5 becomes 200.
		return (mScrollX+dx)+(int)(xScreenPos/mZoomFarScale) - (mLayoutBaseWidth - mScreenWidth) / 2;
	}

	/**
	 * Helper to get accurate y position in the universe when zoomed out
	 * @param y Y position in screen coordinates
	 * @return Y position (in zoomed out universe)
	 */
	private int getNonZoomedY(float y) {
		int yScreenPos = (int)(y-(mLayoutBaseHeight*2));
		int dy = (int)((float)(mLayoutBaseHeight/2) * (1.0f-(1.0f/mZoomFarScale)));

		return (mScrollY+dy)+(int)(yScreenPos/mZoomFarScale) - (mLayoutBaseHeight - mScreenHeight) / 2;
	}

	/**
	 * Find the screen that zooming [x]/[y] is within.
	 * Activate it.
	 */
	private void zoomToPosition(int xPos, int yPos) {
		int kidIndex = this.getChildCount();
		while(--kidIndex >= 0) {
			View kid = getChildAt(kidIndex);
			if (kid.getVisibility() != View.VISIBLE) {
				continue;
			}

			LayoutParams lp = (LayoutParams) kid.getLayoutParams();
			final float kx = lp.gridPosX * mScreenWidth;
			final float ky = lp.gridPosY * mScreenHeight;
			// Half-open bounds so a point on a shared edge belongs to exactly one screen.
			if ((xPos >= kx) && (xPos < kx+mScreenWidth)) { // exact hit detection
				if ((yPos >= ky) && (yPos < ky+mScreenHeight)) {
					// The child index serves as the layout id, so children must keep their order.
					this.mActiveLayoutId = kidIndex;
					this.zoomIn();
					break;
				}
			}
		}
	}

	/**
	 * Checks if user touched this layout (and if the touch event represents a drag).
	 */
	private void checkForScroll(float x, float y) {
		final int xDiff = (int) Math.abs(x - mLastMotionX);
		final int yDiff = (int) Math.abs(y - mLastMotionY);

		final int touchSlop = ViewConfiguration.getTouchSlop();

		boolean xMoved = xDiff > touchSlop;
		boolean yMoved = yDiff > touchSlop;

		if (xMoved || yMoved) {
			mTouchState = TOUCH_STATE_SCROLLING;
		}
	}

	/**
	 * Snaps to the visible screen closest to the current scroll position.
	 */
	private void snapToNearest() {
		int child = 0;
		float bestDist = Float.MAX_VALUE;

		int kidIndex = this.getChildCount();
		while(--kidIndex >= 0) {
			View kid = getChildAt(kidIndex);
			if(kid.getVisibility() != View.VISIBLE) {
				continue;
			}

			ScreensGrid.LayoutParams lp = (LayoutParams) kid.getLayoutParams();
			final float kx = lp.gridPosX;
			final float ky = lp.gridPosY;

			float gridXDist = ((float) mScreenWidth  * kx) - mScrollX;
			float gridYDist = ((float) mScreenHeight * ky) - mScrollY;
			float dist = gridXDist * gridXDist + gridYDist * gridYDist;

            if(dist < bestDist) {
            	bestDist = dist;
            	child = kidIndex;
            }
		}

		snapToScreen(child);
	}

    /**
     * Scrolls to the given layout.
     */
    public void snapToScreen(int index) {
    	snapToScreen(index, -1);
    }

	/**
	 * Animates between the viewport's current position and a different one, centered
	 * on the specified layout. Don't forget this is all still inside the viewport layout!
	 *
	 * @param whichScreen Index of the layout to move to.
	 */
	private void snapToScreen(final int whichScreen, final int defaultDuration) {
		mActiveLayoutId = whichScreen; // update the index to the screen we are currently on
		// The index must name an existing ViewGroup child; otherwise the cast or the layout params
		// lookup fails.
		mActiveLayout = (ViewGroup) getChildAt(whichScreen);
		LayoutParams lp = (LayoutParams) mActiveLayout.getLayoutParams();

		final float kx = lp.gridPosX;
		final float ky = lp.gridPosY;

		int targetX = (int) (mScreenWidth  * kx);
		int targetY = (int) (mScreenHeight * ky);

		final int deltaX = targetX - mScrollX;
		final int deltaY = targetY - mScrollY;

		updateHeaderText(lp.gridTitle);

		int duration = defaultDuration;
		if (duration == -1) {
			// Without an explicit duration the scroll takes 2 ms per pixel of the longer axis, so
			// 480 px takes 960 ms.
			duration =  Math.max(Math.abs(deltaX), Math.abs(deltaY)) * 2; // 2 millis per px
		}

		mScrollerRunning = true;
		mScroller.startScroll(mScrollX, mScrollY, deltaX, deltaY, duration);

		mDock.setIconActive(whichScreen);

		if (mZoomState == ZOOM_STATE_FAR) {
			VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
		}

		invalidate();
	}

	/**
	 * returns the currently active layout.
	 * 
	 * @return mActiveLayout A viewgroup (the current grid).
	 */
	public ViewGroup getActiveLayout() {
		return mActiveLayout;
	}

	/**
	 * Requests the given orientation from the activity if it is not already requested.
	 * @param requestOrientation ActivityInfo constant
	 */
	private void switchRequestedOrientation(int requestOrientation) {
		// Requires the context to be an Activity.
		if (((Activity)getContext()).getRequestedOrientation() != requestOrientation) {
			((Activity)getContext()).setRequestedOrientation(requestOrientation);
		}
	}

	/**
	 * Keeps the bubble backgrounds in step with the scroll position.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if(mBubbleBackground != null) {
			mBubbleBackground.scrollTo(l, t);
			mBubbleBackground.updateChildrenLayout(l, t);
		}

		// In landscape the portrait screen is centred, so the bubble children are shifted right
		// and up by half the size difference; in portrait no shift is applied.
		final int shiftXn = getWidth() > getHeight() ? (getWidth()-getHeight())/2 : 0;
		final int shiftYn = getWidth() > getHeight() ? -shiftXn : 0;
	
		for(BubbleBackground bb : mBubbleChildren) {
			// Expressed relative to each bubble child's own position so the children follow the
			// scroll.
			final int shiftX = shiftXn + l - bb.getLeft();
			final int shiftY = shiftYn + t - bb.getTop();
			bb.updateChildrenLayout(shiftX, shiftY);
		}
	}
	
	public void notifyChildVisiblityChanged() {
		// Re-laying out at the base size restarts the two-pass enlargement, so grid limits and
		// scales are recomputed for the changed visibility.
		layout(0,0,mLayoutBaseWidth,mLayoutBaseHeight);
	}

	/**
	 * On the first pass enlarges the view by twice its size on every side, on the
	 * second pass lays out the children on the grid and computes the scroll limits
	 * and zoom scales.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		if (!mLayoutFixed) {
			mLayoutFixed = true;

			mLayoutBaseWidth = getWidth();
			mLayoutBaseHeight = getHeight();

			// Enlarges the view by twice its base size on every side, so a 480x800 view becomes
			// 2400x4000 with the base area at offset (960,1600); the re-entrant layout() reaches
			// the else branch because mLayoutFixed is already set.
			layout(l - mLayoutBaseWidth * 2, t - mLayoutBaseHeight * 2, 
				    r + mLayoutBaseWidth * 2, b + mLayoutBaseHeight * 2);
		} else {
			// Resetting the flag means the next layout pass grows the view again from its then
			// current size, so the two branches must keep strictly alternating.
			mLayoutFixed = false;

			// One screen is always portrait shaped; on a 800x480 landscape layout a screen is 480
			// wide and 800 high.
			mScreenWidth = Math.min(mLayoutBaseWidth, mLayoutBaseHeight);
			mScreenHeight = Math.max(mLayoutBaseWidth, mLayoutBaseHeight);
			final boolean landscape = (mLayoutBaseWidth > mLayoutBaseHeight);

			// Children are offset by the enlargement margin, and in landscape the portrait screen
			// is centred in the wider base area: (800*2) + (800-480)/2 = 1760.
			final int dx = landscape
				? (mLayoutBaseWidth*2) + (mLayoutBaseWidth - mScreenWidth) / 2
				: mScreenWidth * 2;
			// In landscape this goes negative for the half height difference, for example (480*2)
			// + (480-800)/2 = 800.
			final int dy = landscape
				?  (mLayoutBaseHeight*2) + (mLayoutBaseHeight - mScreenHeight) / 2
				: mScreenHeight * 2;

			// Starts at the extremes so the first visible child sets them; with no visible child
			// they stay there and the scales and limits below come out degenerate.
			mMinGridY = Integer.MAX_VALUE;
			mMinGridX = Integer.MAX_VALUE;
			mMaxGridY = Integer.MIN_VALUE;
			mMaxGridX = Integer.MIN_VALUE;

			int kidIndex = this.getChildCount();
			while(--kidIndex >= 0) {
				View kid = this.getChildAt(kidIndex);
				if(kid.getVisibility() != View.VISIBLE) {
					continue;
				}

				ScreensGrid.LayoutParams lp = (LayoutParams) kid.getLayoutParams();
				final float gx = lp.gridPosX;
				final float gy = lp.gridPosY;

				final int kx = (int) ((float) mScreenWidth  * gx);
				final int ky = (int) ((float) mScreenHeight * gy);

				mMinGridX = Math.min(mMinGridX, gx);
				mMinGridY = Math.min(mMinGridY, gy);
				mMaxGridX = Math.max(mMaxGridX, gx);
				mMaxGridY = Math.max(mMaxGridY, gy);

				kid.layout(dx+kx, dy+ky, dx+kx+mScreenWidth, dy+ky+mScreenHeight);
			}

			// Fits every grid column or row into one screen: three columns from gridPosX 0 to 2
			// give a scale of 1/3.
			final float dotFarscaleX = 1.0f / (1 + mMaxGridX - mMinGridX);
			final float dotFarscaleY = 1.0f / (1 + mMaxGridY - mMinGridY);

			// In landscape the long side spans the columns, so two columns on 480x800 screens give
			// 800 / (2*480), about 0.83.
			final float dotLandscapeFarscaleX = (float)mScreenHeight / ((1 + mMaxGridX - mMinGridX)*(float)mScreenWidth);
			final float dotLandscapeFarscaleY = (float)mScreenWidth / ((1 + mMaxGridY - mMinGridY)*(float)mScreenHeight);

			mPortraitZoomFarScale = Math.min(dotFarscaleX, dotFarscaleY);
			mLandscapeZoomFarScale = Math.min(dotLandscapeFarscaleX, dotLandscapeFarscaleY);

			determineZoomFarScale();

			// Scroll limits are the top-left corners of the outermost screens, not their far
			// edges, since the scroll position aligns with a screen's corner.
			mMinPixelX = (int) (mMinGridX * mScreenWidth);
			mMinPixelY = (int) (mMinGridY * mScreenHeight);
			mMaxPixelX = (int) (mMaxGridX * mScreenWidth);
			mMaxPixelY = (int) (mMaxGridY * mScreenHeight);

			// The overview scrolls to the centre of the grid; with limits 0 and 960 it scrolls to
			// 480.
			mZoomOutScrollPixelX = (mMinPixelX + mMaxPixelX) / 2;
			mZoomOutScrollPixelY = (mMinPixelY + mMaxPixelY) / 2;

			if (mActiveLayout == null) {
				// A value of -1 falls back to the first child; this also assumes every child is a
				// ViewGroup.
				mActiveLayout = (ViewGroup) getChildAt(mActiveLayoutId == -1 ? 0 : mActiveLayoutId);

				LayoutParams lp = (LayoutParams) mActiveLayout.getLayoutParams();

				if(mZoomState == ZOOM_STATE_FAR || mZoomState == ZOOM_STATE_ZOOMING_OUT) {
					scrollTo(mZoomOutScrollPixelX, mZoomOutScrollPixelY);
					
					if (mZoomState == ZOOM_STATE_FAR) {
						VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
					}
					
					invalidate();
				} else if (mZoomState == ZOOM_STATE_ZOOMING_IN) {
					if (mScrollerRunning) {
						if (mScroller.computeScrollOffset()) {
							scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
							mScroller.abortAnimation();
						} else {
							mScrollerRunning = false;
						}

						if (mZoomState == ZOOM_STATE_FAR) {
							VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
						}

						invalidate();
					}
				} else {
					float x = lp.gridPosX;
					float y = lp.gridPosY;

					updateHeaderText(lp.gridTitle);

					mScrollX = (int) (mScreenWidth * x);
					mScrollY = (int) (mScreenHeight * y);

					scrollTo(mScrollX, mScrollY);
					
					if (mZoomState == ZOOM_STATE_FAR) {
						VitadockApplication.fixJellyBeanHardwareAccelerationInvalidateBug(this);
					}
					
					invalidate();
				}
			}

			// The startup zoom needs the scales and scroll target computed above, so it can only
			// run after the second layout pass.
			if (mStartup) {
				startupZoom();
				mStartup = false;
			}
		}
	}

    private void determineZoomFarScale() {
		Configuration config = getContext().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        	mZoomFarScale = mPortraitZoomFarScale;
        } else {
        	mZoomFarScale = mLandscapeZoomFarScale;
        }
    }

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		return new ScreensGrid.SavedState(superState, mZoomState, mActiveLayoutId, mScreenWidth, mScreenHeight, mPortraitZoomFarScale, mLandscapeZoomFarScale);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		ScreensGrid.SavedState ss = (ScreensGrid.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		mActiveLayoutId = ss.activeLayoutId;
		mScreenWidth = ss.screenWidth;
		mScreenHeight = ss.screenHeight;
		mPortraitZoomFarScale = ss.portraitFarScale;
		mLandscapeZoomFarScale = ss.landscapeFarScale;
		
		determineZoomFarScale();
		
		// A zoom-out in progress restores as fully zoomed out; a zoom-in in progress is restarted
		// from the overview, which zoomIn requires.
		switch(ss.zoomState) {
		case ZOOM_STATE_FAR:
		case ZOOM_STATE_ZOOMING_OUT:
			instantZoomOut();
			break;
		case ZOOM_STATE_ZOOMING_IN:
			mZoomState = ZOOM_STATE_FAR;
			zoomIn();
			break;
		case ZOOM_STATE_NEAR: // stays zoomed in
			mZoomState = ZOOM_STATE_NEAR;
			break;
		}
	}

	static class SavedState extends BaseSavedState {
		int zoomState;
		int activeLayoutId;
		int screenWidth;
		int screenHeight;
		float portraitFarScale;
		float landscapeFarScale;

		/**
		 * The field order here must match the read order of the parcel constructor and
		 * writeToParcel.
		 */
		SavedState(Parcelable superState, int zoomState, int activeLayout, int screenWidth, int screenHeight, float pfs, float lfs) {
			super(superState);
			this.zoomState = zoomState;
			this.activeLayoutId = activeLayout;
			this.screenWidth = screenWidth;
			this.screenHeight = screenHeight;
			this.portraitFarScale = pfs;
			this.landscapeFarScale = lfs;
		}

		private SavedState(Parcel in) {
			super(in);
			
			zoomState = in.readInt();
			activeLayoutId = in.readInt();
			screenWidth = in.readInt();
			screenHeight = in.readInt();
			portraitFarScale = in.readFloat();
			landscapeFarScale = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			
			out.writeInt(zoomState);
			out.writeInt(activeLayoutId);
			out.writeInt(screenWidth);
			out.writeInt(screenHeight);
			out.writeFloat(portraitFarScale);
			out.writeFloat(landscapeFarScale);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new ScreensGrid.LayoutParams(getContext(), attrs);
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new ScreensGrid.LayoutParams();
	}
	
	/**
	 * Per-child layout information associated with ScreensGrid.
	 *
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		/**
		 * Horizontal position. Position (0,0) is top-left.
		 */
		@ViewDebug.ExportedProperty
		public float gridPosX;

		/**
		 * Vertical position. Position (0,0) is top-left.
		 */
		@ViewDebug.ExportedProperty
		public float gridPosY;
		
		@ViewDebug.ExportedProperty
		public String gridTitle;

		/**
		 * Initializes GridPos according to the attribute set.
		 */
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			// Index 0 is the horizontal grid position, 1 the vertical one and 2 the title;
			// positions default to 0 and the title stays null if absent.
			TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.ScreenGrid_Cell);

			gridPosX = a.getFloat(0, 0.0f);
			gridPosY = a.getFloat(1, 0.0f);

			if (a.hasValue(2)) {
				gridTitle = a.getString(2);
			}

			a.recycle();
		}

		public LayoutParams() {
			super(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			this.gridPosY = this.gridPosX = 0.0f;
		}

		/**
		 * Initialize with custom layoutparams.
		 * 
		 * @param gridPosX left position (horizontal)
		 * @param gridPosY right position (vertical)
		 */
		public LayoutParams(int gridPosX, int gridPosY) {
			this();
			this.gridPosX = gridPosX;
			this.gridPosY = gridPosY;
		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source) {
			super(source);
		}
		
		public LayoutParams(ViewGroup.MarginLayoutParams source) {
			super(source);
		}
		
		@Override
		protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
			// Missing width or height defaults to MATCH_PARENT instead of throwing as the base
			// class would.
			if (a.hasValue(widthAttr)) {
				width = a.getLayoutDimension(widthAttr, "layout_width");
			} else {
				width = MATCH_PARENT;
			}

			if (a.hasValue(heightAttr)) {
				height = a.getLayoutDimension(heightAttr, "layout_height");
			} else {
				height = MATCH_PARENT;
			}
		}
	}
}
