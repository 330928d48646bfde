package com.melrato.vitadock.ui.interfaces;

/**
 * Provides scale animation to up and down when pressing view
 */
public interface IScalableOnPress {

    /**
     * Defaults: a press scales the view to 1.2 times its size, over 400 ms.
     */
    final static float DEFAULT_SCALE_VALUE = 1.2f;
    final static int DEFAULT_SCALE_TIME = 400;

    void setScaleOnPressEnabled(boolean enabled);
    boolean isScaleOnPressEnabled();

    void setScaleOnPressValue(float value);
    void setScaleOnPressTime(int timeMs);
    float getScaleOnPressValue();
    int getScaleOnPressTime();

}
