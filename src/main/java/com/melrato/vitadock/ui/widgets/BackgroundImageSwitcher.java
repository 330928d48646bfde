package com.melrato.vitadock.ui.widgets;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Extends the image switcher to be able to use the image switcher as a
 * animated/non animated background with no layout 'curpt'
 */
public class BackgroundImageSwitcher extends ImageSwitcher implements ViewSwitcher.ViewFactory {

    public BackgroundImageSwitcher(Context aContext) {
        super(aContext);
        initialize(aContext, null);
    }

    public BackgroundImageSwitcher(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        initialize(aContext, aAttributes);
    }

    private void initialize(Context aContext, AttributeSet aAttributeSet) {
        //Set the factory. (Can be overrided, in case of inherited ImageView)
        this.setFactory(this);

        //Use the wallpaper as background
        Drawable background = WallpaperManager.getInstance(aContext).getFastDrawable();
        // The wallpaper is drawn behind the switched images as the view background.
        this.setBackgroundDrawable(background);
    }

    @Override
    public ImageView makeView() {
        //Create a new ImageView. We declare the color quality of the bitmap that will be shown with this view.
        ImageView iv = new ImageView(getContext());
        // Each page is a full-size, stretched image with a high-quality drawing cache.
        iv.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        iv.setDrawingCacheEnabled(true);
        iv.setWillNotCacheDrawing(false);

        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT, Gravity.CENTER));

        return iv;
    }

    @Override
    public void showNext() {
        this.showNext(true);
    }

    @Override
    public void showPrevious() {
        this.showPrevious(true);
    }

    public void showNext(boolean aAnimated) {
        this.setDisplayedChild(this.getDisplayedChild() + 1, aAnimated);
    }

    public void showPrevious(boolean aAnimated) {
        this.setDisplayedChild(this.getDisplayedChild() - 1, aAnimated);
    }

    /**
     * The framework's single-argument switch path always animates.
     */
    @Override
    public void setDisplayedChild(int aWhichChild) {
        this.setDisplayedChild(aWhichChild, true);
    }

    /**
     * When not animated, the in and out animations are removed only for this switch and then put
     * back, so later calls still animate.
     */
    public void setDisplayedChild(int aWhichChild, boolean aAnimated) {
        Animation animIn = null, animOut = null;
        //Store the animations and Set to null
        if (!aAnimated) {
            animIn = this.getInAnimation();
            animOut = this.getOutAnimation();
            super.setInAnimation(null);
            super.setOutAnimation(null);
        }

        super.setDisplayedChild(aWhichChild);

        //Restore the animations
        if (!aAnimated) {
            super.setInAnimation(animIn);
            super.setOutAnimation(animOut);
        }
    }

    @Override
    public void setImageURI(Uri aUri) {
        this.setImageURI(aUri, true);
    }

    @Override
    public void setImageDrawable(Drawable aDrawable) {
        this.setImageDrawable(aDrawable, true);
    }

    @Override
    public void setImageResource(int aResourceId) {
        this.setImageResource(aResourceId, true);
    }

    public void setImageURI(Uri aUri, boolean aAnimated) {
        if (aAnimated) {
            super.setImageURI(aUri);
        } else {
            //Try to set the image directly to the child view
            int curDisplayedChildIdx = this.getDisplayedChild();

            // Sets the image on the shown child in place, with no switch and no transition.
            if ((curDisplayedChildIdx >= 0) && (curDisplayedChildIdx < this.getChildCount())) {
                ImageView image = (ImageView) this.getChildAt(curDisplayedChildIdx);
                image.setImageURI(aUri);
            } else {
                //Store the animations and Set to null
                Animation animIn = this.getInAnimation();
                Animation animOut = this.getOutAnimation();
                super.setInAnimation(null);
                super.setOutAnimation(null);

                //Set to the image view
                super.setImageURI(aUri);

                //Restore the animations
                super.setInAnimation(animIn);
                super.setOutAnimation(animOut);
            }
        }
    }

    public void setImageDrawable(Drawable aDrawable, boolean aAnimated) {
        if (aAnimated) {
            super.setImageDrawable(aDrawable);
        } else {
            //Try to set the image directly to the child view
            int curDisplayedChildIdx = this.getDisplayedChild();

            // Sets the image on the shown child in place, with no switch and no transition.
            if ((curDisplayedChildIdx >= 0) && (curDisplayedChildIdx < this.getChildCount())) {
                ImageView image = (ImageView) this.getChildAt(curDisplayedChildIdx);
                image.setImageDrawable(aDrawable);
            } else {
                //Store the animations and Set to null
                Animation animIn = this.getInAnimation();
                Animation animOut = this.getOutAnimation();
                super.setInAnimation(null);
                super.setOutAnimation(null);

                //Set to the image view
                super.setImageDrawable(aDrawable);

                //Restore the animations
                super.setInAnimation(animIn);
                super.setOutAnimation(animOut);
            }
        }
    }

    public void setImageResource(int aResourceId, boolean aAnimated) {
        if (aAnimated) {
            super.setImageResource(aResourceId);
        } else {
            //Try to set the image directly to the child view
            int curDisplayedChildIdx = this.getDisplayedChild();

            // Sets the image on the shown child in place, with no switch and no transition.
            if ((curDisplayedChildIdx >= 0) && (curDisplayedChildIdx < this.getChildCount())) {
                ImageView image = (ImageView) this.getChildAt(curDisplayedChildIdx);
                image.setImageResource(aResourceId);
            } else {
                //Store the animations and Set to null
                Animation animIn = this.getInAnimation();
                Animation animOut = this.getOutAnimation();
                super.setInAnimation(null);
                super.setOutAnimation(null);

                //Set to the image view
                super.setImageResource(aResourceId);

                //Restore the animations
                super.setInAnimation(animIn);
                super.setOutAnimation(animOut);
            }
        }
    }
}
