package com.melrato.vitadock.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.ui.interfaces.IScalableOnPress;
import com.melrato.vitadock.ui.interfaces.IZoomAnimable;
import com.melrato.vitadock.ui.layouts.RotatableLinearLayout;

public class BubbleButton extends FrameLayout implements IZoomAnimable,
		ViewSwitcher.ViewFactory, IScalableOnPress
{
	/** Scale on press not being handled */
	private static final int SCALE_ON_PRESS_STATE_NONE 		= 0;
	/** Scale on press in bloating phase */
	private static final int SCALE_ON_PRESS_STATE_BLOATING	= 1;
	/** Scale on press on shrinking phase */
	private static final int SCALE_ON_PRESS_STATE_SHRINKING	= 2;

	private VDTextView mText;
	private ImageView mImage;
	private RotatableLinearLayout mInner;
	private ImageSwitcher mBackground;

	private int mZoomInImageId		= -1;
	private int mZoomOutImageId		= -1;
	private int mBackgroundImage	= -1;

	/** State of the scale of press of the button */
	private int 	mScaleOnPressState;
	/** Scale on press flag */
	private boolean mScaleOnPressEnabled;
	/** Time for the scaling on button press */
	private int 	mScaleOnPressTime;
	/** Scale factor for the button */
	private float 	mScaleOnPressValue;
	/** Interpolator used for the scaling on button press */
	private Interpolator mScaleInterpolator;

	/**
	 * This constructor inflates no layout, so the child views stay null.
	 */
	public BubbleButton(Context aContext)
	{
		super(aContext);

		mZoomInImageId		= -1;
		mZoomOutImageId		= -1;

		mScaleOnPressState	= SCALE_ON_PRESS_STATE_NONE;

		//Set the properties for pressing a button
		this.setScaleOnPressEnabled(false);
		this.setScaleOnPressTime(IScalableOnPress.DEFAULT_SCALE_TIME);
		this.setScaleOnPressValue(IScalableOnPress.DEFAULT_SCALE_VALUE);

		this.setRotateEnabled(false);

		// add an interpolator for the scaling on press
		mScaleInterpolator = new AccelerateDecelerateInterpolator();
	}

	public BubbleButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.bubble_button, this, true);
		mText = (VDTextView) this.findViewById(R.id.bubble_button_text);
		mImage = (ImageView) this.findViewById(R.id.bubble_button_icon);
		mBackground = (ImageSwitcher) this.findViewById(R.id.bubble_button_background);
		mInner = (RotatableLinearLayout) this.findViewById(R.id.bubble_button_inner);

		//Set the factory of the background
		mBackground.setFactory(this);

		extractAttributes(context, attrs);

		if (isBlurrable())
		{
			setBackground(mZoomOutImageId);
		}
		else
		{
			setBackground(mZoomInImageId);
		}

		this.setRotateEnabled(false);

		// add an interpolator for the scaling on press
		mScaleInterpolator = new AccelerateDecelerateInterpolator();
	}

	public void extractAttributes(Context context, AttributeSet attrs)
	{
		// State of the scale of press of the button
		mScaleOnPressState	= SCALE_ON_PRESS_STATE_NONE;

		//Extract the attributes for pressing a button
		{
			// Indices 0, 1 and 2 of the ScaleOnPress styleable are read as enabled, value and
			// time.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleOnPress);
			this.setScaleOnPressEnabled( a.getBoolean(0, false) );
			this.setScaleOnPressTime( a.getInt(2, IScalableOnPress.DEFAULT_SCALE_TIME) );
			this.setScaleOnPressValue( a.getFloat(1, IScalableOnPress.DEFAULT_SCALE_VALUE) );
			a.recycle();
		}

		//Extract the attributes for bubble buttons
		{
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BubbleButton, 0, 0);

			int N = ta.getIndexCount();

			for ( int i = 0; i < N; ++i )
			{
				int attr = ta.getIndex(i);

				//Inspect the iD
				switch ( attr )
				{
					case 0:		// zoom in image
					{
						mZoomInImageId = ta.getResourceId( attr, -1 );
						break;
					}

					case 1:		// zoom out image
					{
						mZoomOutImageId	= ta.getResourceId( attr, -1 );
						break;
					}

					case 2:		// icon
					{
						mImage.setImageDrawable( ta.getDrawable(attr) );
						break;
					}

					case 3:		// text
					{
						mText.setText(ta.getString(attr));
						break;
					}

					default:
					{
						break;
					}
				}
			}

			ta.recycle();
		}
	}

	private void hideIfViFit()
	{
		if (this.getId() == R.id.btnNewTracker && !TrackerHelper.isViFitOn())
		{
			this.setVisibility(View.GONE);
		}
		else if (this.getId() == R.id.btnNewTracker)
		{
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Create a zoom out animation for the bubble button
	 */
	@Override
	public void zoomOutAnim(int aTimeMS, Interpolator aInterp)
	{
		{
			Animation anim = new AlphaAnimation(1.0f, 0.0f);    //Fade Anim
			anim.setDuration( aTimeMS );
			anim.setFillAfter( true );
			anim.setInterpolator( aInterp );

			anim.setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation aAnimation) { }

				@Override
				public void onAnimationRepeat(Animation aAnimation) { }

				@Override
				public void onAnimationEnd(Animation aAnimation)
				{
					setRotateEnabled(false);
				}
			});

			if (this.isBlurrable())
			{
				mInner.startAnimation(anim);
				setBackgroundAnimation(aTimeMS);
				setBackground(mZoomOutImageId);  //Change the background image
			}
			else
			{
				mText.startAnimation(anim);

				//Make a move animation for the image
				int delta = ( (getHeight() - mImage.getHeight()) / 2 ) - mImage.getTop();
				Animation animMove = new TranslateAnimation(0.0f, 0.0f, 0.0f, delta);
				animMove.setDuration( aTimeMS );
				animMove.setFillAfter( true );
				animMove.setInterpolator(aInterp);

				mImage.startAnimation(animMove);
			}
		}
	}

	/**
	 * Create a zoom in animation for the bubble button
	 */
	@Override
	public void zoomInAnim(int aTimeMS, Interpolator aInterp)
	{
		{
			Animation anim = new AlphaAnimation(0.0f, 1.0f);    //Fade Anim
			anim.setDuration(aTimeMS);
			anim.setFillAfter(true);
			anim.setInterpolator(aInterp);

			if (this.isBlurrable())
			{
				mInner.startAnimation(anim);
				setBackgroundAnimation(aTimeMS);
				setBackground(mZoomInImageId);		//Change the background image
			}
			else
			{
				mText.startAnimation(anim);
				int delta = ( (getHeight() - mImage.getHeight()) / 2 ) - mImage.getTop();
				Animation animMove = new TranslateAnimation(0.0f, 0.0f, delta, 0.0f);
				animMove.setDuration(aTimeMS);
				animMove.setFillAfter(true);
				animMove.setInterpolator(aInterp);

				mImage.startAnimation(animMove);
			}

			this.setRotateEnabled(true);
		}
	}

	@Override
	public void zoomOutInstant()
	{
		{
			// A one millisecond animation with fill-after applies the end state at once, through
			// the same view path as the timed version.
			Animation anim = new AlphaAnimation(0.0f, 0.0f);    //Fade Anim
			anim.setDuration(1);		//One millisecond
			anim.setFillAfter(true);

			anim.setAnimationListener( new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation aAnimation) { }

				@Override
				public void onAnimationRepeat(Animation aAnimation) { }

				@Override
				public void onAnimationEnd(Animation aAnimation)
				{
					setRotateEnabled(false);
				}
			} );

			if (this.isBlurrable())
			{
				mInner.startAnimation(anim);
				clearBackgroundAnimation();
				setBackground(mZoomOutImageId);  //Change the background image
			}
			else
			{
				mText.startAnimation( anim );

				//Make a move animation for the image
				int delta = ( (getHeight() - mImage.getHeight()) / 2 ) - mImage.getTop();
				Animation animMove = new TranslateAnimation(0.0f, 0.0f, delta, delta);
				animMove.setDuration(1);		//One millisecond
				animMove.setFillAfter(true);

				mImage.startAnimation(animMove);
			}
		}
	}

	@Override
	public void zoomInInstant()
	{
		{
			Animation anim = new AlphaAnimation(1.0f, 1.0f);    //Fade Anim
			anim.setDuration(1);		//One millisecond
			anim.setFillAfter(true);

			if (this.isBlurrable())
			{
				mInner.startAnimation(anim);
				clearBackgroundAnimation();
				setBackground(mZoomInImageId);    //Change the background image
			}
			else
			{
				mText.startAnimation(anim);

				Animation animMove = new TranslateAnimation(0.0f, 0.0f, 0.0f, 0.0f);
				animMove.setDuration(1);		//One millisecond
				animMove.setFillAfter(true);

				mImage.startAnimation(animMove);
			}

			this.setRotateEnabled(true);
		}
	}

	private void setBackgroundAnimation(int aMS)
	{
		//Fade in/Fade out
		{
			Animation anim = new AlphaAnimation(0.0f, 1.0f);    //Fade In Anim
			anim.setDuration( aMS );
			mBackground.setInAnimation( anim );

			anim = new AlphaAnimation(1.0f, 0.0f);				//Fade Out
			anim.setDuration( aMS );
			mBackground.setOutAnimation( anim );
		}
	}

	private void clearBackgroundAnimation()
	{
		mBackground.setInAnimation(null);
		mBackground.setOutAnimation(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float eventX	= event.getX();
		float eventY	= event.getY();

		float r			= this.getWidth() / 2;
		float dx		= Math.abs( r - eventX );
		float dy		= Math.abs( r - eventY );

		boolean ret		= false;

		// Accept touches only inside the circle inscribed in the width; dy is also measured from
		// width/2, so the button is treated as square.
		if ( ( dx * dx ) + ( dy * dy ) <= ( r * r ) )
		{
			ret = super.onTouchEvent(event);
		}
		else
		{
			//Simulate a cancel (Only if the event is still touched)
			if (event.getAction() != MotionEvent.ACTION_DOWN)
			{
				MotionEvent ev = MotionEvent.obtain( event.getDownTime(), event.getEventTime()
					, MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState() );
				super.onTouchEvent(ev);
			}

			ret = false;
		}

		return ret;
	}

	private boolean isBlurrable()
	{
		return mZoomOutImageId != -1;
	}

	/**
	 * Sets the background if necessary (on change)
	 * @param aBackgroundResource the resource id of the background image
	 */
	private void setBackground(int aBackgroundResource)
	{
		// Skip reloading when the resource is unchanged, so the switcher does not run a transition
		// to the same image.
		if (mBackgroundImage != aBackgroundResource)
		{
			mBackground.setImageResource(aBackgroundResource);
			mBackgroundImage = aBackgroundResource;
		}
	}

	@Override
	public View makeView()
	{
		ImageView i = new ImageView(this.getContext());
		i.setBackgroundColor(0x00000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT
				, LayoutParams.FILL_PARENT));

		return i;
	}

	/**
	 * Gets the rotatable state of the bubble button (if it gets rotated or not)
	 */
	public boolean isRotateEnabled()
	{
		boolean ret = true;

		if (this.isBlurrable())
		{
			ret = mInner.isRotateEnabled();
		}

		return ret;
	}

	/**
	 * Sets the rotatable state of the bubble button (if it gets rotated or not)
	 */
	public void setRotateEnabled(boolean aRotateEnabled)
	{
		// Non-blurrable buttons always rotate, whatever flag is passed.
		if (mInner == null)
		{
			return;
		}

		if (this.isBlurrable())
		{
			mInner.setRotateEnabled(aRotateEnabled);
		}
		else
		{
			//Typical icons
			mInner.setRotateEnabled( true );
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		// The tracker button's visibility is reapplied on every drawable state change, not only once.
		hideIfViFit();

		// Every pressed-state change either starts the bloat or tries to end it; both calls do
		// nothing in the wrong state.
		if ( this.isEnabled() && this.isPressed() && this.isScaleOnPressEnabled() )
		{
			this.startOnPressScale();
		}
		else
		{
			this.endPressScale();
		}
	}

	/**
	 * Starts the on press scale on start of the press
	 */
	private void startOnPressScale()
	{
		//Check if we can do an animation
		if ( mScaleOnPressState == SCALE_ON_PRESS_STATE_NONE )
		{
			//We have to create a new animation
			mScaleOnPressState	= SCALE_ON_PRESS_STATE_BLOATING;

			float scaleDefault	= 1.0f;

			if ( this.getAnimation() != null && this.getAnimation() instanceof ScaleAnimation )
			{
				ScaleAnimation sa = (ScaleAnimation)this.getAnimation();
				Transformation t = new Transformation();
				sa.getTransformation(this.getDrawingTime(), t);
				float v[] = new float [9];
				t.getMatrix().getValues(v);
				// Element 0 of the 3x3 matrix is the x scale; reading it lets the new animation
				// start from the current size instead of jumping.
				scaleDefault = v[0];
				this.clearAnimation();
			}

			//Create a new animation
			Animation an = new ScaleAnimation(scaleDefault, mScaleOnPressValue, scaleDefault
					, mScaleOnPressValue, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			an.setInterpolator(mScaleInterpolator);
			an.setDuration( mScaleOnPressTime ); //Set the time

			//Add the animation listener so we can recognize if the animation is reached
			an.setAnimationListener( new Animation.AnimationListener()
			{
				@Override public void onAnimationRepeat(Animation arg0) { /*Ignore event */ }
				@Override public void onAnimationStart(Animation arg0)  { /* Ignore event */ }

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					// Only settle into the pulse if no other animation has replaced this one in
					// the meantime, such as the shrink started by a release.
					if (BubbleButton.this.getAnimation() == arg0 || BubbleButton.this.getAnimation() == null)
					{
						//We are in desired state
						Animation an = new ScaleAnimation(	mScaleOnPressValue, mScaleOnPressValue - 0.05f, mScaleOnPressValue
															, mScaleOnPressValue - 0.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						an.setDuration(mScaleOnPressTime);
						an.setRepeatCount(-1);
						an.setRepeatMode(Animation.REVERSE);
						BubbleButton.this.startAnimation(an);
					}
				}
			} );

			this.startAnimation(an);
		}
	}

	/**
	 * Tries to end the press scale
	 */
	@SuppressWarnings("ConstantConditions")
	private void endPressScale()
	{
		//Check if we have to end the scaling process
		if ( mScaleOnPressState == SCALE_ON_PRESS_STATE_BLOATING )
		{
			//We can break the animation even when bloating (Skipping blur)
			mScaleOnPressState	= SCALE_ON_PRESS_STATE_SHRINKING;

			//Get the last scale
			float scaleStart	= mScaleOnPressValue;
			if ( this.getAnimation() != null && this.getAnimation() instanceof ScaleAnimation )
			{
				ScaleAnimation sa = (ScaleAnimation)this.getAnimation();
				Transformation t = new Transformation();
				sa.getTransformation(this.getDrawingTime(), t);
				float v[] = new float [9];
				t.getMatrix().getValues(v);
				scaleStart = v[0];
				this.clearAnimation();
			}

			//Create a new animation to shrink back
			Animation an = new ScaleAnimation(scaleStart, 1.0f, scaleStart, 1.0f
				, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			an.setInterpolator(mScaleInterpolator);
			// Shrink time is proportional to how far the scale still is from 1.0, so a full-size
			// start takes mScaleOnPressTime. Example: time 400, value 1.2, start 1.1 gives
			// 400/0.2*1.1 - 400/0.2 = 200 ms. A value of exactly 1.0 divides by zero.
			int animTime = (int)( ( (mScaleOnPressTime / ( mScaleOnPressValue - 1.0f ) ) * scaleStart ) - (mScaleOnPressTime / ( mScaleOnPressValue - 1.0f ) ) );

			//Set the time of the animation
			if ( animTime < 0 )
			{
				animTime = 0;
			}

			an.setDuration(animTime);

			//Add the animation listener so we can recognize if the animation is reached
			an.setAnimationListener( new Animation.AnimationListener()
			{
				@Override public void onAnimationRepeat(Animation arg0) { /*Ignore event */ }
				@Override public void onAnimationStart(Animation arg0)  { /* Ignore event */ }

				@Override
				public void onAnimationEnd(Animation arg0)
				{
					mScaleOnPressState = SCALE_ON_PRESS_STATE_NONE;
				}
			} );

			this.startAnimation(an);
		}
	}

	/**
	 * Sets the state of scale on press scaling
	 * @param aEnabled the true/false flag of the scale on press
	 */
	@Override
	public void setScaleOnPressEnabled( boolean aEnabled ) { this.mScaleOnPressEnabled = aEnabled; }

	/**
	 * Gets the state of the scale on press scaling
	 * @return the true/false flag of the scale on press
	 */
	@Override
	public boolean isScaleOnPressEnabled() { return mScaleOnPressEnabled; }

	/**
	 * Gets the scale of the on press scaling
	 * @return the scale of the on press scaling
	 */
	@Override
	public float getScaleOnPressValue() { return this.mScaleOnPressValue; }

	/**
	 * Sets the scale of the press option animation
	 * @param aScale the new scale of the press option
	 */
	@Override
	public void setScaleOnPressValue( float aScale )
	{
		// Negative scales are clamped to zero.
		this.mScaleOnPressValue = ( aScale < 0.0f ) ? 0.0f : aScale;
	}

	/**
	 * Gets the time for on press scaling
	 * @return the time for on press scaling
	 */
	@Override
	public int getScaleOnPressTime() { return this.mScaleOnPressTime; }

	/**
	 * Sets the time for the scale of press scaling
	 * @param aTime the new time for the scaling
	 */
	@Override
	public void setScaleOnPressTime( int aTime )
	{
		// Negative times are clamped to zero.
		this.mScaleOnPressTime = (aTime < 0) ? 0 : aTime;
	}

	@Override
	public void invalidate()
	{
		super.invalidate();
	}
}
