package com.melrato.vitadock.ui.interfaces;

/**
 * Helps to control updates in chart activities
 */
public interface IChartsActivity {

    /**
     * Update label in chart activities
     */
    void updateLabel();

    /**
     * Invalidate time of all sub-charts
     */
    void invalidateAllChartsTime();

}
