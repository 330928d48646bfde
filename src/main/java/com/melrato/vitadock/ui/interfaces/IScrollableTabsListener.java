package com.melrato.vitadock.ui.interfaces;

/**
 * Allows listen for events from the scrollable tabs
 */
public interface IScrollableTabsListener {

    /**
     * Vertical scrolling started
     */
    void onVerticalScrollStarted();

    /**
     * User tapped some tab
     * @param id tab which tapped
     */
    void onTabTapped(int id);

    /**
     * Tab changed while scrolling
     * @param id new tab id
     */
    void onTabChanged(int id);

}
