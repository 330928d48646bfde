package com.melrato.vitadock.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;

import com.melrato.vitadock.models.GradientData;

/**
 * The Class GradientUtils.
 */
public class GradientUtils {

    /** The Constant GRADIENT_TYPE_LINEAR. */
    public final static byte GRADIENT_TYPE_LINEAR = 1;

    /** The Constant GRADIENT_TYPE_RADIAL. */
    public final static byte GRADIENT_TYPE_RADIAL = 0;

    /** The Constant DEFAULT_GRADIENT_TYPE. */
    public final static byte DEFAULT_GRADIENT_TYPE = GRADIENT_TYPE_RADIAL;

    /** The Constant DEFAULT_GRADIENT_DEGREES. */
    public final static float DEFAULT_GRADIENT_DEGREES = 800f;

    /** The Constant DEFAULT_GRADIENT_CENTER_X. */
    public final static float DEFAULT_GRADIENT_CENTER_X = 0.5f;

    /** The Constant DEFAULT_GRADIENT_CENTER_Y. */
    public final static float DEFAULT_GRADIENT_CENTER_Y = 0.1f;

    /** The DEFAULT_GRADIENT_COLOR_FROM. */
    public final static int DEFAULT_GRADIENT_COLOR_FROM = 0xFF36899D;

    /** The DEFAULT_GRADIENT_COLOR_TO. */
    public final static int DEFAULT_GRADIENT_COLOR_TO = 0xFF2C0438;

    /**
     * Creates the gradient drawable.
     *
     * @param aGradient the a gradient
     * @param aStrokeWidth the a stroke width
     * @param aStrokeColor the a stroke color
     * @param aCornerRadius the corner radius
     * @return gradient
     */
    public static final Drawable createGradientDrawable(final GradientData aGradient, float aCornerRadius, float aStrokeWidth, int aStrokeColor) {

        return createGradientDrawable(aGradient.getType(), aGradient.getDegrees(), aGradient.getCenterX(), aGradient.getCenterY(),

                new int[] { aGradient.getColorFrom(), aGradient.getColorTo() }, aCornerRadius, aStrokeWidth, aStrokeColor);
    }

    /**
     * Creates the gradient drawable.
     *
     * @param aType the a type
     * @param aDegrees the a degrees
     * @param aCenterX the a center x
     * @param aCenterY the a center y
     * @param aColors the a colors
     * @param aStrokeWidth the a stroke width
     * @param aStrokeColor the a stroke color
     * @param aCornerRadius the corner radius
     * @return the drawable
     */
    public static final Drawable createGradientDrawable(final byte aType, float aDegrees, float aCenterX, float aCenterY, final int[] aColors,
                                                        float aCornerRadius, float aStrokeWidth, int aStrokeColor) {
        // Any type other than linear or radial falls back to radial.
        byte type = aType != GRADIENT_TYPE_LINEAR && aType != GRADIENT_TYPE_RADIAL ? DEFAULT_GRADIENT_TYPE : aType;

        int gradientType;

        Orientation gradientOrientation = Orientation.TOP_BOTTOM;

        switch (type) {
        case GRADIENT_TYPE_LINEAR:
            gradientType = GradientDrawable.LINEAR_GRADIENT;
            // The degrees are brought into 0 to 360 first; for example -90 becomes 270, which maps
            // to BOTTOM_TOP.
            aDegrees %= 360;
            if (aDegrees < 0)
                aDegrees = 360 + aDegrees;
            // Each orientation covers a 45 degree sector centred on a multiple of 45; 0 maps to
            // RIGHT_LEFT and 90 to TOP_BOTTOM.
            if (aDegrees < 22.5f) {
                gradientOrientation = Orientation.RIGHT_LEFT;
            } else if (aDegrees < 67.5f) {
                gradientOrientation = Orientation.TR_BL;
            } else if (aDegrees < 112.5f) {
                gradientOrientation = Orientation.TOP_BOTTOM;
            } else if (aDegrees < 157.5f) {
                gradientOrientation = Orientation.TL_BR;
            } else if (aDegrees < 202.5f) {
                gradientOrientation = Orientation.LEFT_RIGHT;
            } else if (aDegrees < 247.5f) {
                gradientOrientation = Orientation.BL_TR;
            } else if (aDegrees < 292.5f) {
                gradientOrientation = Orientation.BOTTOM_TOP;
            } else if (aDegrees < 337.5f) {
                gradientOrientation = Orientation.BR_TL;
            } else {
                gradientOrientation = Orientation.RIGHT_LEFT;
            }
            break;
        case GRADIENT_TYPE_RADIAL:
        default:
            gradientType = GradientDrawable.RADIAL_GRADIENT;
            break;
        }

        final GradientDrawable background = new GradientDrawable(gradientOrientation, aColors);

        // mutate() gives this drawable its own state, so the setters below do not change other
        // drawables that share the state.
        background.mutate();

        background.setGradientType(gradientType);

        // The degrees value is also used as the radius; it only has a visible effect on radial
        // gradients, where it is not wrapped, so the default 800 stays 800.
        background.setGradientRadius(aDegrees);

        // A negative value in either coordinate keeps the drawable's default centre.
        if (aCenterX >= 0 && aCenterY >= 0)
            background.setGradientCenter(aCenterX, aCenterY);

        if (aCornerRadius > 0)
            background.setCornerRadius(aCornerRadius);

        if (aStrokeWidth > 0)
            background.setStroke(Math.round(aStrokeWidth), aStrokeColor);

        return background;
    }

    /**
     * Creates the solid drawable.
     *
     * @param aColor the a color
     * @param aStrokeWidth the a stroke width
     * @param aStrokeColor the a stroke color
     * @param aCornerRadius the corner radius
     * @return the drawable
     */
    public static final Drawable createSolidDrawable(int aColor, float aCornerRadius, float aStrokeWidth, int aStrokeColor) {

        // No colours are given here; setColor then makes it a single solid fill.
        GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM, null);

        background.mutate();

        background.setColor(aColor);
        background.setFilterBitmap(true);
        background.setDither(true);
        if (aCornerRadius > 0)
            background.setCornerRadius(aCornerRadius);

        if (aStrokeWidth > 0)
            background.setStroke(Math.round(aStrokeWidth), aStrokeColor);

        return background;
    }
}
