/*
 * Draws a bubble image inside a centred square, with a fluid inside it in one of three fluid types
 * read from XML: animated idle layers with rising air bubbles, or one static fill image stretched
 * over the bubble. Callers set a state per fluid with setFluidState and then call
 * invalidateBubble. The next onDraw rebuilds the drawables and their bounds through
 * setBubbleAnimations, and every onDraw posts another redraw, so animations and air bubbles keep
 * moving. animateToCurrentFluidLevel plays a one-off rising animation that replaces the idle
 * layers until it ends. The view also measures itself square, refuses touches outside its
 * inscribed circle and scales up while pressed.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.interfaces.IScalableOnPress;
import com.melrato.vitadock.utils.Rotator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import junit.framework.Assert;

/**
 * getFluidAmount sets how many fluids are tracked, but air bubble colour comes only from fluid 0,
 * and air bubbles are drawn only once fluid 0 has no fill animation.
 */
public class FluidBubble extends FrameLayout implements IScalableOnPress {

    /**
     * Fluid states management
     */
    public final static int FLUID_STATE_LOW = 0;
    /**
     * LOW, NORMAL and HIGH also serve as row indexes into AIR_BUBBLE_RESOURCES, mAirBubble,
     * mFluidStateLarge and mFluidStateSmall, so they must stay 0, 1 and 2.
     */
    public final static int FLUID_STATE_NORMAL = 1;
    public final static int FLUID_STATE_HIGH = 2;
    /**
     * EMPTY draws no fluid, and a fluid in this state counts as empty in isBubbleEmpty.
     */
    public final static int FLUID_STATE_EMPTY = 3;
    /**
     * Initial state of every fluid, set in initialize; setFluidState refuses it, and isBubbleEmpty
     * treats it like EMPTY.
     */
    protected final static int FLUID_STATE_INDETERMINED = -1;
    /**
     * Air bubble images per fluid state, not empty fluids only
     */
    private final static int[][] AIR_BUBBLE_RESOURCES = {
            {
                    R.drawable.idle_low_b1,
                    R.drawable.idle_low_b2,
                    R.drawable.idle_low_b3,
                    R.drawable.idle_low_b4,
                    R.drawable.idle_low_b5
            },
            {
                    R.drawable.idle_normal_b1,
                    R.drawable.idle_normal_b2,
                    R.drawable.idle_normal_b3,
                    R.drawable.idle_normal_b4,
                    R.drawable.idle_normal_b5,
            },
            {
                    R.drawable.idle_high_b1,
                    R.drawable.idle_high_b2,
                    R.drawable.idle_high_b3,
                    R.drawable.idle_high_b4,
                    R.drawable.idle_high_b5
            },
    };
    /**
     * Time step passed to each air bubble update
     */
    private final static int AIR_BUBBLE_UPDATE_DT = 100;
    /**
     * Fluid type comes from attribute 0 of the FluidBubble styleable. Only ANIMABLE uses the idle
     * layer stack and air bubbles; both static types draw a single image over the whole bubble
     * square, taken from the large or the small fill set.
     */
    private static final int FLUID_TYPE_ANIMABLE = 0;
    private static final int FLUID_TYPE_STATIC_DYNAMIC_HEIGHT = 1;
    private static final int FLUID_TYPE_STATIC_CONST_HEIGHT = 2;
    /**
     * Bubble types
     */
    public final static int TYPE_LARGE = 1;
    public final static int TYPE_MEDIUM = 2;
    public final static int TYPE_SMALL_TOP = 3;
    public final static int TYPE_SMALL_BOTTOM = 4;
    /**
     * Scale on press states
     */
    private final static int SCALE_ON_PRESS_STATE_NONE = 0;
    /**
     * Press scaling moves from NONE to BLOATING on press, from BLOATING to SHRINKING on release,
     * and back to NONE when the shrink animation ends; presses during SHRINKING are ignored.
     */
    private final static int SCALE_ON_PRESS_STATE_BLOATING = 1;
    private final static int SCALE_ON_PRESS_STATE_SHRINKING = 2;
    /**
     * Background main image
     */
    private Drawable mMainBubble;
    /**
     * Dimensions
     */
    private int mWidth;
    /**
     * Side of the centred square computed by calculateDimensions; after each call mWidth equals
     * mHeight.
     */
    private int mHeight;
    /**
     * Padding
     */
    private int mPaddingLeft;
    /**
     * Left and top padding plus the offset that centres the square inside the view.
     */
    private int mPaddingTop;
    /**
     * Animations, top, middle and bottom
     */
    private Drawable mFluidTop[];
    /**
     * Per-fluid slots sized by getFluidAmount; the bottom, top and idle animation entries point
     * into the shared per-state caches, so two fluids in the same state share one drawable.
     */
    private Drawable mFluidBottom[];
    private AnimationDrawable mFluidAnimation[];
    /**
     * Rising animation per fluid, non-null only while it plays; onDraw drops it once
     * mAnimationStopTime has passed.
     */
    private AnimationDrawable mFillAnimation[];
    /**
     * Lazy cache of air bubble images, indexed by state and then by image, matching
     * AIR_BUBBLE_RESOURCES.
     */
    private Drawable mAirBubble[][];
    /**
     * Lazy caches of the static fill images, indexed by fluid state: the large set for the
     * dynamic-height type, the small set for the constant-height type.
     */
    private Drawable[] mFluidStateLarge;
    private Drawable[] mFluidStateSmall;
    /**
     * Cached drawables for the idle animations
     */
    private Drawable mBubbleIdle[][];
    /**
     * Lazy caches of the idle bottom and top images and the idle animations per state, loaded once
     * and reused on every rebuild.
     */
    private AnimationDrawable[] mBubbleAnimation;
    /**
     * Fluid states management
     */
    private int mFluidState[];
    private int mFluidType;
    /**
     * Set in setAnimationBounds to five pixels above the top of a bottom image (the lowest such
     * top when there are several fluids) and passed to every new AirBubble.
     */
    private int mFluidLevelY;
    /**
     * Bubble bounds management
     */
    private Rect[] mBottomRect;
    /**
     * Screen bounds of the bottom, middle and top layers per fluid; the static types fill only
     * mBottomRect.
     */
    private Rect[] mMiddleRect;
    private Rect[] mTopRect;
    /**
     * Recalculate drawables and bounds on next draw
     */
    private boolean mInvalidatedBubble;
    /**
     * Air bubbles automation
     */
    private Random mRandomiser;
    /**
     * Live air bubbles; updateBubbles replaces each one that ends, which keeps their count
     * unchanged while fluid 0 has a valid state.
     */
    private List<AirBubble> mAirBubbles;
    /**
     * Gates both advancing and drawing air bubbles; true by default.
     */
    private boolean mDrawAirBubbles;
    /**
     * Rotators related stuff
     */
    private Rotator mFluidRotator;
    /**
     * Wall-clock time in milliseconds when the longest rising animation ends, -1 before any has
     * started; it is only ever raised, never lowered.
     */
    private long mAnimationStopTime;
    private Rotator mContentRotator;

    /**
     * Scale on press stuff
     */
    private int mScaleOnPressState;
    /**
     * Duration in milliseconds of the bloat and of each pulse half; the setter clamps negatives to
     * 0.
     */
    private int mScaleOnPressTime;
    /**
     * Target scale factor while pressed; the setter clamps negatives to 0.
     */
    private float mScaleOnPressValue;
    private boolean mScaleOnPressEnabled;

    public FluidBubble(Context aContext) {
        super(aContext);
        // Each constructor allocates the same caches before initialize; the sizes match the three
        // non-empty states and the five air bubble images per state.
        mAirBubble = new Drawable[3][5];
        mFluidStateLarge = new Drawable[3];
        mFluidStateSmall = new Drawable[3];
        mBubbleIdle = new Drawable[3][2];
        mBubbleAnimation = new AnimationDrawable[3];
        mRandomiser = new Random();
        mAirBubbles = new LinkedList<AirBubble>();
        mAnimationStopTime = -1;
        initialize(aContext, null, 0);
    }

    public FluidBubble(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        mAirBubble = new Drawable[3][5];
        mFluidStateLarge = new Drawable[3];
        mFluidStateSmall = new Drawable[3];
        mBubbleIdle = new Drawable[3][2];
        mBubbleAnimation = new AnimationDrawable[3];
        mRandomiser = new Random();
        mAirBubbles = new LinkedList<AirBubble>();
        mAnimationStopTime = -1;
        initialize(aContext, aAttributes, 0);
    }

    public FluidBubble(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
        super(aContext, aAttributes, aDefinedStyleId);
        mAirBubble = new Drawable[3][5];
        mFluidStateLarge = new Drawable[3];
        mFluidStateSmall = new Drawable[3];
        mBubbleIdle = new Drawable[3][2];
        mBubbleAnimation = new AnimationDrawable[3];
        mRandomiser = new Random();
        mAirBubbles = new LinkedList<AirBubble>();
        mAnimationStopTime = -1;
        initialize(aContext, aAttributes, aDefinedStyleId);
    }

    /**
     * Reads the fluid type from attribute 0 of FluidBubble, and press scaling from ScaleOnPress
     * indexes 0 (enabled), 1 (value) and 2 (time), falling back to the interface defaults when no
     * attributes are given. getFluidAmount runs here, during construction, so an override must
     * return a value that does not depend on subclass fields.
     */
    private void initialize(Context aContext, AttributeSet aAttributes, int aDefinedStyleId) {
        if (aAttributes != null) {
            TypedArray attrs = aContext.obtainStyledAttributes(aAttributes, R.styleable.FluidBubble);
            mFluidType = attrs.getInt(0, FLUID_TYPE_ANIMABLE);
            attrs.recycle();
            mScaleOnPressState = SCALE_ON_PRESS_STATE_NONE;
            attrs = aContext.obtainStyledAttributes(aAttributes, R.styleable.ScaleOnPress, aDefinedStyleId, 0);
            setScaleOnPressEnabled(attrs.getBoolean(0, false));
            setScaleOnPressTime(attrs.getInt(2, IScalableOnPress.DEFAULT_SCALE_TIME));
            setScaleOnPressValue(attrs.getFloat(1, IScalableOnPress.DEFAULT_SCALE_VALUE));
            attrs.recycle();
        } else {
            mFluidType = FLUID_TYPE_ANIMABLE;
            mScaleOnPressState = SCALE_ON_PRESS_STATE_NONE;
            setScaleOnPressEnabled(false);
            setScaleOnPressTime(IScalableOnPress.DEFAULT_SCALE_TIME);
            setScaleOnPressValue(IScalableOnPress.DEFAULT_SCALE_VALUE);
        }
        // Per-fluid arrays are sized once, so getFluidAmount must not change its answer later.
        mFluidState = new int[getFluidAmount()];
        mFluidBottom = new Drawable[getFluidAmount()];
        mFluidTop = new Drawable[getFluidAmount()];
        mFluidAnimation = new AnimationDrawable[getFluidAmount()];
        mFillAnimation = new AnimationDrawable[getFluidAmount()];
        mBottomRect = new Rect[getFluidAmount()];
        mMiddleRect = new Rect[getFluidAmount()];
        mTopRect = new Rect[getFluidAmount()];
        // Every fluid starts indeterminate, so the bubble counts as empty and draws only the main
        // image until a state is set.
        for (int i = getFluidAmount(); --i >= 0; ) {
            mFluidState[i] = FLUID_STATE_INDETERMINED;
        }
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        if (mFluidType != FLUID_TYPE_ANIMABLE) {
            mAirBubbles.clear();
        }
        // The main image's intrinsic width is the reference by which setAnimationBounds scales
        // every layer.
        mMainBubble = getContext().getResources().getDrawable(R.drawable.bubble_white);
        // Forces the first onDraw to build the drawables and bounds.
        mInvalidatedBubble = true;
        mDrawAirBubbles = true;
    }

    /**
     * If all the fluid amounts are empty, hide everything
     *
     * @return If all the fluid amounts are empty or not
     */
    private boolean isBubbleEmpty() {
        // Starts true and ANDs in each fluid, so any LOW, NORMAL, HIGH or other value makes it
        // false; with zero fluids the result stays true.
        boolean isBubbleEmpty = true;

        for (int i = getFluidAmount(); --i >= 0; ) {
            isBubbleEmpty = isBubbleEmpty && ((mFluidState[i] == FLUID_STATE_EMPTY) || (mFluidState[i] == FLUID_STATE_INDETERMINED));
        }
        return isBubbleEmpty;
    }


    public void invalidateBubble() {

        // setFluidState does not mark the bubble dirty, so callers change states first and then
        // call this to rebuild on the next draw.
        mInvalidatedBubble = true;
        invalidate();
    }

    /**
     * Play the rising animation up to the current fluid level
     */
    public void animateToCurrentFluidLevel() {

        // Loads a new rising animation per fluid on each call and sums its frame durations. For
        // example, ten 50 ms frames give 500 ms, so the stop time becomes now plus 500. Math.max
        // keeps the latest end across fluids and calls, and onDraw compares every fluid against
        // this one shared stop time.
        for (int i = getFluidAmount(); --i >= 0; ) {
            switch (mFluidState[i]) {
                case FLUID_STATE_LOW:
                    mFillAnimation[i] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.rising_anim_low);
                    break;
                case FLUID_STATE_NORMAL:
                    mFillAnimation[i] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.rising_anim_normal);
                    break;
                case FLUID_STATE_HIGH:
                    mFillAnimation[i] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.rising_anim_high);
                    break;
                default:
                    mFillAnimation[i] = null;
                    break;
            }
            if (mFillAnimation[i] != null) {
                // The callback routes frame changes to this view, and verifyDrawable accepts them.
                mFillAnimation[i].setCallback(this);
                mFillAnimation[i].start();
                int animTime = 0;
                for (int j = 0; j < mFillAnimation[i].getNumberOfFrames(); j++) {
                    animTime += mFillAnimation[i].getDuration(j);
                }
                this.mAnimationStopTime = Math.max(mAnimationStopTime, System.currentTimeMillis() + animTime);
            }
        }
    }

    /**
     * Sets the fluid state of the default fluid
     *
     * @param aState New state for the bubble
     */
    protected void setFluidState(int aState) {
        setFluidState(0, aState);
    }

    /**
     * Sets the fluid state on given fluid index
     *
     * @param aFluidtype Index in fluid, 0 is default
     * @param aState     New state for the bubble
     */
    protected void setFluidState(int aFluidtype, int aState) {
        // An index at or beyond getFluidAmount, or the indeterminate state, throws
        // AssertionFailedError; any other value is stored as given.
        Assert.assertTrue(aFluidtype < getFluidAmount());
        Assert.assertTrue((aState != FLUID_STATE_INDETERMINED));

        mFluidState[aFluidtype] = aState;
    }

    /**
     * Set animated and ready bubble drawables
     */
    private void setAnimatedDrawables() {
        // The idle animations about to be replaced stop calling back into this view; the new ones
        // get their callback again in animateBubble.
        unbindFluidAnimations();
        for (int i = getFluidAmount(); --i >= 0; ) {
            // EMPTY and indeterminate fluids match no case and keep whatever drawables their slot
            // already held.
            switch (mFluidState[i]) {
                case FLUID_STATE_LOW:
                    // The bottom and top idle images load together, so checking the bottom entry
                    // covers both.
                    if (mBubbleIdle[0][0] == null) {
                        mBubbleIdle[0][0] = getContext().getResources().getDrawable(R.drawable.idle_low_bottom);
                        mBubbleIdle[0][1] = getContext().getResources().getDrawable(R.drawable.idle_low_top);
                    }
                    mFluidBottom[i] = mBubbleIdle[0][0];
                    mFluidTop[i] = mBubbleIdle[0][1];
                    if (mBubbleAnimation[0] == null) {
                        mBubbleAnimation[0] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.idle_low_anim);
                    }
                    mFluidAnimation[i] = mBubbleAnimation[0];
                    break;
                case FLUID_STATE_NORMAL:
                    if (mBubbleIdle[1][0] == null) {
                        mBubbleIdle[1][0] = getContext().getResources().getDrawable(R.drawable.idle_normal_bottom);
                        mBubbleIdle[1][1] = getContext().getResources().getDrawable(R.drawable.idle_normal_top);
                    }
                    mFluidBottom[i] = mBubbleIdle[1][0];
                    mFluidTop[i] = mBubbleIdle[1][1];
                    if (mBubbleAnimation[1] == null) {
                        mBubbleAnimation[1] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.idle_normal_anim);
                    }
                    mFluidAnimation[i] = mBubbleAnimation[1];
                    break;
                case FLUID_STATE_HIGH:
                    if (mBubbleIdle[2][0] == null) {
                        mBubbleIdle[2][0] = getContext().getResources().getDrawable(R.drawable.idle_high_bottom);
                        mBubbleIdle[2][1] = getContext().getResources().getDrawable(R.drawable.idle_high_top);
                    }
                    mFluidBottom[i] = mBubbleIdle[2][0];
                    mFluidTop[i] = mBubbleIdle[2][1];
                    if (mBubbleAnimation[2] == null) {
                        mBubbleAnimation[2] = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.idle_high_anim);
                    }
                    mFluidAnimation[i] = mBubbleAnimation[2];
                    break;
            }
        }
    }

    /**
     * Set static drawables with dynamic height
     */
    private void setStaticDynamicHeightDrawables() {
        // Only the bottom slot is set, because the static types draw nothing else; cache rows are
        // indexed directly by the state constant.
        for (int i = getFluidAmount(); --i >= 0; ) {
            switch (mFluidState[i]) {
                case FLUID_STATE_LOW:
                    if (mFluidStateLarge[FLUID_STATE_LOW] == null) {
                        mFluidStateLarge[FLUID_STATE_LOW] = getContext().getResources().getDrawable(R.drawable.fill_result_large_low);
                    }
                    mFluidBottom[i] = mFluidStateLarge[FLUID_STATE_LOW];
                    break;
                case FLUID_STATE_NORMAL:
                    if (mFluidStateLarge[FLUID_STATE_NORMAL] == null) {
                        mFluidStateLarge[FLUID_STATE_NORMAL] = getContext().getResources().getDrawable(R.drawable.fill_result_large_good);
                    }
                    mFluidBottom[i] = mFluidStateLarge[FLUID_STATE_NORMAL];
                    break;
                case FLUID_STATE_HIGH:
                    if (mFluidStateLarge[FLUID_STATE_HIGH] == null) {
                        mFluidStateLarge[FLUID_STATE_HIGH] = getContext().getResources().getDrawable(R.drawable.fill_result_large_high);
                    }
                    mFluidBottom[i] = mFluidStateLarge[FLUID_STATE_HIGH];
                    break;
            }
        }
    }

    /**
     * Set static drawables with const height
     */
    private void setStaticConstHeightDrawables() {
        // Same steps as the dynamic-height variant, but drawn from the small fill set.
        for (int i = getFluidAmount(); --i >= 0; ) {
            switch (mFluidState[i]) {
                case FLUID_STATE_LOW:
                    if (mFluidStateSmall[FLUID_STATE_LOW] == null) {
                        mFluidStateSmall[FLUID_STATE_LOW] = getContext().getResources().getDrawable(R.drawable.fill_result_small_low);
                    }
                    mFluidBottom[i] = mFluidStateSmall[FLUID_STATE_LOW];
                    break;
                case FLUID_STATE_NORMAL:
                    if (mFluidStateSmall[FLUID_STATE_NORMAL] == null) {
                        mFluidStateSmall[FLUID_STATE_NORMAL] = getContext().getResources().getDrawable(R.drawable.fill_result_small_good);
                    }
                    mFluidBottom[i] = mFluidStateSmall[FLUID_STATE_NORMAL];
                    break;
                case FLUID_STATE_HIGH:
                    if (mFluidStateSmall[FLUID_STATE_HIGH] == null) {
                        mFluidStateSmall[FLUID_STATE_HIGH] = getContext().getResources().getDrawable(R.drawable.fill_result_small_high);
                    }
                    mFluidBottom[i] = mFluidStateSmall[FLUID_STATE_HIGH];
                    break;
            }
        }
    }

    /**
     * Consults which kind of animation has to be done
     */
    private void setBubbleAnimations() {
        // A fluid type other than the three constants sets no drawables.
        switch (mFluidType) {
            case FLUID_TYPE_ANIMABLE:
                setAnimatedDrawables();
                break;
            case FLUID_TYPE_STATIC_DYNAMIC_HEIGHT:
                setStaticDynamicHeightDrawables();
                break;
            case FLUID_TYPE_STATIC_CONST_HEIGHT:
                setStaticConstHeightDrawables();
                break;
        }
        // Bounds are computed after the drawables because they come from the chosen images'
        // intrinsic sizes.
        setAnimationBounds();
        if (mFluidType == FLUID_TYPE_ANIMABLE && !isBubbleEmpty()) {
            animateBubble();
            // Clearing before seeding keeps each rebuild at five air bubbles instead of adding
            // five more every time.
            mAirBubbles.clear();
            for (int i = 5; --i >= 0; ) {
                createBubble();
            }
        }
        // Reset last, so the rebuild runs once per invalidateBubble.
        mInvalidatedBubble = false;
    }

    /**
     * Set bounds for the fluid animated graphics
     */
    private void setAnimationBounds() {
        calculateDimensions();
        int mainBubbleWidth = mMainBubble.getIntrinsicWidth();
        // With every fluid empty, only the main image gets bounds, and mFluidLevelY keeps its last
        // value.
        if (!isBubbleEmpty()) {
            mFluidLevelY = 0;
            for (int i = getFluidAmount(); --i >= 0; ) {
                if (mFluidType == FLUID_TYPE_ANIMABLE) {
                    // Each layer is scaled by the square side over the main image's intrinsic
                    // width, multiplying first in integer math. With a 200 px main image, a 300 px
                    // side and a bottom image 160 wide by 80 high, the bottom rect is 240 by 120,
                    // inset 30 px on each side and resting on the square's bottom edge.
                    int height = mFluidBottom[i].getIntrinsicHeight() * mWidth / mainBubbleWidth;
                    int h = mFluidAnimation[i].getIntrinsicHeight() * mWidth / mainBubbleWidth;
                    int ht = mFluidTop[i].getIntrinsicHeight() * mWidth / mainBubbleWidth;
                    int width = mFluidBottom[i].getIntrinsicWidth() * mWidth / mainBubbleWidth;
                    int w = mFluidAnimation[i].getIntrinsicWidth() * mWidth / mainBubbleWidth;
                    int wt = mFluidTop[i].getIntrinsicWidth() * mWidth / mainBubbleWidth;
                    int y = mPaddingTop + mHeight;
                    int x = (mWidth - width) / 2;
                    mBottomRect[i] = new Rect(mPaddingLeft + x, y - height, mPaddingLeft + mWidth - x, y);
                    // Each next layer starts one pixel inside the previous one, so the stacked
                    // images overlap by a pixel; mFluidLevelY then lands five pixels above the
                    // bottom image's top edge.
                    y -= height - 1;
                    x = (mWidth - w) / 2;
                    mFluidLevelY = Math.max(mFluidLevelY, y - 6);
                    mMiddleRect[i] = new Rect(mPaddingLeft + x, y - h, mPaddingLeft + mWidth - x, y);
                    y -= h - 1;
                    x = (mWidth - wt) / 2;
                    mTopRect[i] = new Rect(mPaddingLeft + x, y - ht, mPaddingLeft + mWidth - x, y);
                } else {
                    // Static images stretch over the whole square.
                    mBottomRect[i] = new Rect(mPaddingLeft, mPaddingTop, mPaddingLeft + mWidth, mPaddingTop + mHeight);
                }
            }
        }
        mMainBubble.setBounds(mPaddingLeft, mPaddingTop, mPaddingLeft + mWidth, mPaddingTop + mHeight);
    }

    /**
     * Create an air bubble with proper color and starting condition
     */
    private void createBubble() {
        calculateDimensions();

        // Air bubble colour comes from fluid 0 only. A state of 3 or more, EMPTY included, is
        // clamped to HIGH and written back to mFluidState[0]; a negative state creates no air
        // bubble.
        int fluidLevel = mFluidState[0];
        if (fluidLevel >= AIR_BUBBLE_RESOURCES.length) {
            fluidLevel = AIR_BUBBLE_RESOURCES.length - 1;
            mFluidState[0] = fluidLevel;
        }

        if (fluidLevel >= 0) {
            int bubbleAmount = AIR_BUBBLE_RESOURCES[fluidLevel].length;

            int imageIndex = mRandomiser.nextInt(bubbleAmount);
            int imageID = AIR_BUBBLE_RESOURCES[fluidLevel][imageIndex];

            if (mAirBubble[fluidLevel][imageIndex] == null) {
                mAirBubble[fluidLevel][imageIndex] = getContext().getResources().getDrawable(imageID);
            }

            int centerX = mPaddingLeft + (mWidth / 2);
            int centerY = mPaddingTop + (mHeight / 2);
            // The spawn radius is pulled in by the image's unscaled intrinsic width.
            int bubbleRadius = (mWidth / 2) - mAirBubble[fluidLevel][imageIndex].getIntrinsicWidth();

            // Spawn somewhere on the lower arc of the bubble
            double bubbleSpawnAngle = 30 + (120 * mRandomiser.nextDouble());

            // Screen y grows downward, so angles from 30 to 150 degrees give points below the
            // centre. With a 300 px side, no padding and a 20 px image, the radius is 130, and an
            // angle of 90 degrees spawns the bubble at (150, 280).
            int posY = centerY + (int) (bubbleRadius * Math.sin(Math.toRadians(bubbleSpawnAngle)));
            int posX = centerX + (int) (bubbleRadius * Math.cos(Math.toRadians(bubbleSpawnAngle)));

            // The fourth argument is a random value from 1000 to 2499, and every air bubble using
            // the same image shares one cached drawable.
            mAirBubbles.add(new AirBubble(posX, posY, mFluidLevelY, 1000 + mRandomiser.nextInt(1500), mAirBubble[fluidLevel][imageIndex]));
        }
    }

    /**
     * Updates positions of this bubbles
     *
     * @param aDt Increment in time
     */
    private void updateBubbles(int aDt) {
        Iterator<AirBubble> iterator = mAirBubbles.iterator();
        int bubblesDied = 0;
        while (iterator.hasNext()) {
            // Ended bubbles are removed through the iterator and replaced only after the loop,
            // since adding to the list mid-iteration would break the iterator.
            if (!iterator.next().update(aDt)) {
                iterator.remove();
                bubblesDied++;
            }
        }
        for (; bubblesDied > 0; bubblesDied--) {
            createBubble();
        }
    }

    /**
     * Start animating filler animation
     */
    private void animateBubble() {
        // Idle animations get this view as their callback and restart; this runs from
        // setBubbleAnimations after each rebuild.
        if (!isBubbleEmpty()) {
            for (int i = getFluidAmount(); --i >= 0; ) {
                mFluidAnimation[i].setCallback(this);
                mFluidAnimation[i].start();
            }
        }
    }

    /**
     * Remove all air bubbles
     */
    public void clearAirBubbles() {
        // Air bubbles are reseeded only by setBubbleAnimations, so after this call none appear
        // until the next invalidateBubble.
        mAirBubbles.clear();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claims the idle and fill animations so their frame invalidations are accepted; the
        // static types rely on the superclass alone.
        if (mFluidType == FLUID_TYPE_ANIMABLE) {
            for (int i = getFluidAmount(); --i >= 0; ) {
                if ((mFluidAnimation[i] != null && who == mFluidAnimation[i]) ||
                        (mFillAnimation[i] != null && who == mFillAnimation[i])) {
                    return true;
                }
            }
            return super.verifyDrawable(who);
        } else {
            return super.verifyDrawable(who);
        }
    }

    @Override
    public void invalidate(int aLeft, int aTop, int aRight, int aBottom) {
        // Partial invalidations, such as those from a drawable callback, are widened to the whole
        // view.
        super.invalidate();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        // Dimensions are refreshed every frame, but the rect arrays are recomputed only on a
        // rebuild.
        calculateDimensions();
        if (mInvalidatedBubble) {
            setBubbleAnimations();
        }
        if (!isBubbleEmpty()) {
            for (int i = getFluidAmount(); --i >= 0; ) {
                if (mFillAnimation[i] != null) {
                    AnimationDrawable animation = mFillAnimation[i];
                    // The fill animation spans the square's width, keeps the image's aspect for
                    // its height and is bottom-aligned at mHeight from the canvas origin; a 200 by
                    // 150 image in a 300 px side is drawn 225 px tall.
                    animation.setBounds(0, mHeight - (animation.getIntrinsicHeight() * mWidth / animation.getIntrinsicWidth()), mWidth, mHeight);
                    animation.draw(aCanvas);

                    // Once the shared stop time passes, the fill animation is detached and
                    // dropped, and the next frame shows the idle layers.
                    if (System.currentTimeMillis() > mAnimationStopTime) {
                        mFillAnimation[i].setCallback(null);
                        mFillAnimation[i] = null;
                    }
                } else {
                    mFluidBottom[i].setBounds(mBottomRect[i]);
                    mFluidBottom[i].draw(aCanvas);
                    if (mFluidType == FLUID_TYPE_ANIMABLE) {
                        mFluidAnimation[i].setBounds(mMiddleRect[i]);
                        if (mDrawAirBubbles) {
                            // Air bubbles advance by a fixed 100 per drawn frame, not by elapsed
                            // time, and once for each fluid in this loop.
                            updateBubbles(AIR_BUBBLE_UPDATE_DT);
                        }
                        mFluidAnimation[i].draw(aCanvas);
                        mFluidTop[i].setBounds(mTopRect[i]);
                        mFluidTop[i].draw(aCanvas);
                    }
                }
            }
            // Air bubbles are drawn above the fluid layers, and only after fluid 0 has finished
            // its fill animation.
            if (mDrawAirBubbles && mFluidType == FLUID_TYPE_ANIMABLE && mFillAnimation[0] == null) {
                for (AirBubble bubble : mAirBubbles) {
                    bubble.draw(aCanvas);
                }
            }
        }
        // The main image is drawn last, above the fluid, with its bounds refreshed in case the
        // size changed.
        mMainBubble.setBounds(mPaddingLeft, mPaddingTop, mPaddingLeft + mWidth, mPaddingTop + mHeight);
        mMainBubble.draw(aCanvas);
        super.onDraw(aCanvas);
        // Scheduling another frame on every draw keeps the view redrawing for as long as it is
        // being drawn.
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
    }

    @Override
    protected void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
        // Every child is laid out over the full view, ignoring padding and child layout
        // parameters.
        int width = aRight - aLeft;
        int height = aBottom - aTop;
        for (int i = getChildCount(); --i >= 0; ) {
            getChildAt(i).layout(0, 0, width, height);
        }
    }

    /**
     * Call this on activity onDestroy. Not doing this will leak the full activity
     */
    public void unbindAnimations() {
        // Idle animations keep their objects and are reattached on the next rebuild, while fill
        // animations are discarded.
        unbindFluidAnimations();
        unbindFillAnimations();
    }

    /**
     * Detach this view from the idle fluid animations
     */
    private void unbindFluidAnimations() {
        for (int i = getFluidAmount(); --i >= 0; ) {
            if (mFluidAnimation[i] != null) {
                mFluidAnimation[i].setCallback(null);
            }
        }
    }

    /**
     * Detach and drop the rising fill animations
     */
    private void unbindFillAnimations() {
        for (int i = getFluidAmount(); --i >= 0; ) {
            if (mFillAnimation[i] != null) {
                mFillAnimation[i].setCallback(null);
                mFillAnimation[i] = null;
            }
        }
    }

    /**
     * Get amount of fluid to be calculated. Useful for multiple fluid bubbles.
     *
     * @return Amount of fluid for the bubble
     */
    protected int getFluidAmount() {
        // A subclass may return more; the value must stay constant because the per-fluid arrays
        // are sized once during construction.
        return 1;
    }

    /**
     * Calculate dimensions from our properties, to be used on drawing
     */
    private void calculateDimensions() {
        // Only left and top padding are read. For a 400 by 300 view with no padding, the square is
        // 300 px with mPaddingLeft at 50.
        mWidth = getWidth();
        mHeight = getHeight();
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        if (mWidth > mHeight) {
            mPaddingLeft += (mWidth - mHeight) / 2;
            mWidth = mHeight;
        } else if (mHeight > mWidth) {
            mPaddingTop += (mHeight - mWidth) / 2;
            mHeight = mWidth;
        }
    }


    @Override
    protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
        // Takes each spec's size whatever its mode and passes the smaller one as EXACTLY for both
        // sides, so the view measures square.
        int width = measureWidth(aWidthMeasureSpec);
        int height = measureHeight(aHeightMeasureSpec);
        int size = Math.min(width, height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    /**
     * Determines the width of this view
     *
     * @param aMeasureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    protected int measureWidth(int aMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(aMeasureSpec);
        int specSize = MeasureSpec.getSize(aMeasureSpec);
        result = specSize;
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param aMeasureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    protected int measureHeight(int aMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(aMeasureSpec);
        int specSize = MeasureSpec.getSize(aMeasureSpec);
        result = specSize;
        return result;
    }

    public boolean isDrawAirBubbles() {
        return mDrawAirBubbles;
    }

    public void setDrawAirBubbles(boolean aDrawAirBubbles) {
        mDrawAirBubbles = aDrawAirBubbles;
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent) {
        float touchX = aEvent.getX();
        float touchY = aEvent.getY();
        // Half the width serves as both the circle centre on each axis and the radius, matching
        // the square from onMeasure. With a width of 200, a touch at (30, 30) gives 9800, within
        // 10000, so it is inside; a touch at (20, 20) gives 12800 and is outside.
        float radius = this.getWidth() / 2;
        float dx = Math.abs(radius - touchX);
        float dy = Math.abs(radius - touchY);
        if (dx * dx + dy * dy <= radius * radius) {
            return super.onTouchEvent(aEvent);
        } else {
            // Outside the circle, a non-down event reaches the superclass as a cancel, so a press
            // already in progress ends; a down event outside is refused, so the gesture does not
            // start here.
            if (aEvent.getAction() != MotionEvent.ACTION_DOWN) {
                MotionEvent ev = MotionEvent.obtain(aEvent.getDownTime(), aEvent.getEventTime(), MotionEvent.ACTION_CANCEL, aEvent.getX(), aEvent.getY(), aEvent.getMetaState());
                super.onTouchEvent(ev);
            }
            return false;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any state change that is not an enabled, scale-enabled press calls the shrink, which
        // does nothing unless the view is bloating.
        if (isEnabled() && isPressed() && isScaleOnPressEnabled()) {
            startOnPressScale();
        } else {
            endPressScale();
        }
    }

    private void startOnPressScale() {
        if (mScaleOnPressState == SCALE_ON_PRESS_STATE_NONE) {
            mScaleOnPressState = SCALE_ON_PRESS_STATE_BLOATING;
            float scale = 1.0f;
            // Starting from the running scale animation's current X scale avoids a visible jump if
            // a scale animation is still in progress.
            if (getAnimation() != null && getAnimation() instanceof ScaleAnimation) {
                ScaleAnimation sa = (ScaleAnimation) getAnimation();
                Transformation t = new Transformation();
                sa.getTransformation(getDrawingTime(), t);
                float[] values = new float[9];
                t.getMatrix().getValues(values);
                scale = values[Matrix.MSCALE_X];
                clearAnimation();
            }
            Animation an = new ScaleAnimation(scale, mScaleOnPressValue, scale, mScaleOnPressValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            an.setDuration(mScaleOnPressTime);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the bloat ends, and if no other animation has replaced it, the view
                    // pulses forever between the press value and 0.05 below it, for example
                    // between 1.1 and 1.05.
                    if ((getAnimation() == animation) || getAnimation() == null) {
                        Animation an = new ScaleAnimation(mScaleOnPressValue, mScaleOnPressValue - 0.05f, mScaleOnPressValue, mScaleOnPressValue - 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        an.setDuration(mScaleOnPressTime);
                        an.setRepeatCount(Animation.INFINITE);
                        an.setRepeatMode(Animation.REVERSE);
                        startAnimation(an);
                    }
                }
            });
            startAnimation(an);
        }
    }

    private void endPressScale() {
        if (mScaleOnPressState == SCALE_ON_PRESS_STATE_BLOATING) {
            mScaleOnPressState = SCALE_ON_PRESS_STATE_SHRINKING;
            float scale = mScaleOnPressValue;
            if (getAnimation() != null && getAnimation() instanceof ScaleAnimation) {
                ScaleAnimation sa = (ScaleAnimation) getAnimation();
                Transformation t = new Transformation();
                sa.getTransformation(getDrawingTime(), t);
                float[] values = new float[9];
                t.getMatrix().getValues(values);
                scale = values[Matrix.MSCALE_X];
                clearAnimation();
            }
            ScaleAnimation an = new ScaleAnimation(scale, 1.0f, scale, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Duration scales with the distance left to 1.0. With a time of 200 ms and a value of
            // 1.5, the factor is 400, so shrinking from 1.25 takes 100 ms. Scales below 1.0 give
            // negative durations, which are clamped to 0. A value of exactly 1.0 divides by zero
            // in float math, and the resulting infinity or NaN still ends as a duration of 0.
            float factor = mScaleOnPressTime / (mScaleOnPressValue - 1.0f);
            int duration = (int) ((factor * scale) - factor);
            if (duration < 0) {
                duration = 0;
            }
            an.setDuration(duration);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the end of the shrink returns the state to NONE, which lets the next
                    // press bloat again.
                    mScaleOnPressState = SCALE_ON_PRESS_STATE_NONE;
                }
            });
            startAnimation(an);
        }
    }

    @Override
    public void setScaleOnPressEnabled(boolean aEnabled) {
        mScaleOnPressEnabled = aEnabled;
    }

    @Override
    public boolean isScaleOnPressEnabled() {
        return mScaleOnPressEnabled;
    }

    @Override
    public float getScaleOnPressValue() {
        return mScaleOnPressValue;
    }

    @Override
    public void setScaleOnPressValue(float aScale) {
        mScaleOnPressValue = aScale < 0 ? 0 : aScale;
    }

    @Override
    public int getScaleOnPressTime() {
        return mScaleOnPressTime;
    }

    @Override
    public void setScaleOnPressTime(int aTime) {
        mScaleOnPressTime = aTime < 0 ? 0 : aTime;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

}
