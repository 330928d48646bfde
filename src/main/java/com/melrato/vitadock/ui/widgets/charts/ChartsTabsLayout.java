package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.melrato.vitadock.ui.animation.StopingInterpolator;
import com.melrato.vitadock.ui.widgets.tabs.TabsLayout;

/**
 * Tab layout that fills in default scale and slide animations for any animation that was not set.
 */
public class ChartsTabsLayout extends TabsLayout {
   private final static int RTS = 1;

   /**
    * For constructing in code
    * 
    * @param aContext instance of an Context
    */
   public ChartsTabsLayout(Context aContext) {
      super(aContext);
      initialize(aContext, null);
   }

   /**
    * For constructing from XML
    * 
    * @param aContext instance of an Context
    */
   public ChartsTabsLayout(Context aContext, AttributeSet aAttributes) {
      super(aContext, aAttributes);
      initialize(aContext, aAttributes);
   }

   // ======================================================================
   // private methods
   /**
    * Sets the default animations for all animations that are not set yet.
    */
   private final void initialize(Context aContext, AttributeSet aAttributes) {
      if (getInNextAnimation() == null) {
         setInNextAnimation(getDefaultInNextAnimation());
      }

      if (getOutNextAnimation() == null) {
         setOutNextAnimation(getDefaultOutNextAnimation());
      }

      if (getInPrevAnimation() == null) {
         setInPrevAnimation(getDefaultInPrevAnimation());
      }

      if (getOutPrevAnimation() == null) {
         setOutPrevAnimation(getDefaultOutPrevAnimation());
      }
   }

   // ======================================================================
   // private methods: preparing animations
   private final Animation getDefaultInNextAnimation() {
      // ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue)
      ScaleAnimation lNextIn = new ScaleAnimation(
            0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
      lNextIn.setInterpolator(new StopingInterpolator(0.3f, 0.0f));
      lNextIn.setDuration(600);
      return lNextIn;
   }

   /**
    * Slides up by its own height.
    */
   private final Animation getDefaultOutNextAnimation() {
      // TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
      //                    int fromYType, float fromYValue, int toYType, float toYValue)
      // drops out to -height
      Animation lNextOutAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
      lNextOutAnimation.setDuration(600);
      lNextOutAnimation.setInterpolator(new StopingInterpolator(0.3f, 0.7f));
      return lNextOutAnimation;
   }

   /**
    * Slides in from one height above down to its resting place.
    */
   private final Animation getDefaultInPrevAnimation() {
      // in from -height to 0
      // TranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue,
      //                    int fromYType, float fromYValue, int toYType, float toYValue)
      Animation lPrevIn = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
      lPrevIn.setDuration(600);
      lPrevIn.setInterpolator(new StopingInterpolator(0.3f, 0.0f));
      return lPrevIn;
   }

   /**
    * Shrinks around the same point the next-in animation grows from. The second interpolator
    * argument is 7.0f, while the other animations pass 0.0f or 0.7f.
    */
   private final Animation getDefaultOutPrevAnimation() {
      ScaleAnimation lPrevOutAnimation = new ScaleAnimation(
            1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
      lPrevOutAnimation.setInterpolator(new StopingInterpolator(0.3f, 7.0f));
      lPrevOutAnimation.setDuration(600);
      return lPrevOutAnimation;
   }

   /**
    * Leftover disappearing views are removed first, so that an animation still running does not
    * overlap the new one.
    */
   @Override public void setDisplayedChild(int aGoToChildIndex, boolean aAnimated) {
      clearDisappearingChildren();
      super.setDisplayedChild(aGoToChildIndex, aAnimated);
   }
}
