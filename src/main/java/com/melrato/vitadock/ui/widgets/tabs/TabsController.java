package com.melrato.vitadock.ui.widgets.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.ui.layouts.CheckableGroup;
import com.melrato.vitadock.ui.widgets.ICheckable;
import com.melrato.vitadock.ui.widgets.charts.Chart;
import com.melrato.vitadock.ui.widgets.tracker.TrackerActivityChart;
import com.melrato.vitadock.ui.widgets.tracker.TrackerSleepChart;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Links checkable tab buttons to the pages of a TabsLayout by index: the button at index i shows
 * child i. Checked-change events go through an internal adapter, so that tab switching can be
 * vetoed or rolled back before the outside listener is told.
 */
public class TabsController extends CheckableGroup {

    protected static final int RESOURCE_REFERENCE_NOT_SET = -1;

    private static final String TAG = "TabsController";

    // //////////////////////////////////
    // Fields
    // // ////////////////////////////////

    private boolean mBroadcasting, mFinishedInflate, mIsAttachedToWindow;
    private int mTabsLayoutId;
    protected boolean mInformListener;
    protected TabsLayout mTabsLayout;
    protected View mSelectedTabPage;
    protected ICheckable mSelectedTabButton;
    protected CheckableGroup.IOnCheckedChangeListener mOnCheckedChangeListener, mOnCheckedChangeAdapter;
    protected IOnTabSwitchListener mOnTabSwitchListener;
    private int mPendingCheckedChangeId;

    // //////////////////////////////////
    // Interfaces
    // // ////////////////////////////////

    public static interface IOnTabSwitchListener {

        /**
         * Notify listener that a new tab page has been selected.
         * Notification performs after selected button and selected tab page has been changed.
         *
         * @param aTabButton New selected tab button widget
         * @param aTabPage {@link android.view.View} of new selected tab page
         */
        void onTabPageSelected(ICheckable aTabButton, View aTabPage);

        /**
         * Notify listener before the selected tab page is switched.
         *
         * @param aSelectedTabButton Current selected tab button widget
         * @param aSelectedTabPage {@link android.view.View} of selected tab page
         * @param aTabButton New selected tab button widget
         * @param aTabPage {@link android.view.View} of new selected tab page
         * @return {@code true} to continue the switch. If {@code false} is returned,
         *      the current selected tab stays selected.
         */
        boolean beforeTabPageSwitch(ICheckable aSelectedTabButton, View aSelectedTabPage,
                                    ICheckable aTabButton, View aTabPage);

    } // IOnTabSwitchListener

    // //////////////////////////////////
    // Constructors
    // // ////////////////////////////////

    public TabsController(Context aContext) {
        super(aContext);
        initialize(null);
        // created in code: there is no inflation to wait for
        mFinishedInflate = true;
    } // TabsController()

    public TabsController(Context aContext, AttributeSet aAttributes) {
        super(aContext, aAttributes);
        initialize(aAttributes);
    } // TabsController()

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFinishedInflate = true;
        // A check change made during inflation is deferred and replayed here, once the children
        // are present.
        if (mPendingCheckedChangeId != -1) {
            mOnCheckedChangeAdapter.onCheckedChanged(this, mPendingCheckedChangeId);
            mPendingCheckedChangeId = -1;
        }
    } // onFinishInflate()

    // //////////////////////////////////
    // Initializer
    // // ////////////////////////////////

    private void initialize(AttributeSet aAttributes) {
        mFinishedInflate = false;
        mTabsLayoutId = RESOURCE_REFERENCE_NOT_SET;
        mPendingCheckedChangeId = RESOURCE_REFERENCE_NOT_SET;

        Context context = getContext();
        if (null != aAttributes) {
            TypedArray attributes = context.obtainStyledAttributes(aAttributes,
                    R.styleable.TabsContoller);
            // Reads attribute index 0 of the styleable as the tabs layout ID. The layout itself is
            // looked up later, in onAttachedToWindow.
            mTabsLayoutId = attributes.getResourceId(0,
                    RESOURCE_REFERENCE_NOT_SET);
            attributes.recycle();
        }

        mOnCheckedChangeAdapter = new CheckableGroup.IOnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CheckableGroup aGroup, int aCheckedItemId) {
                // Before inflation has finished, only the last checked ID is kept, and no listener
                // is called.
                if (mFinishedInflate) {
                    // mBroadcasting blocks events that setDisplayedChild causes on this controller
                    // from re-entering the switch.
                    if (!mBroadcasting && null != aGroup && aGroup instanceof TabsController) {
                        try {
                            TabsLayout tabsLayout = getTabsLayout();
                            boolean hasTabsLayout = null != tabsLayout;

                            ICheckable button = (ICheckable) findViewById(aCheckedItemId);
                            View tabPage = null;
                            int index = indexOfCheckable(button);
                            // A page is taken only when the button index falls inside the layout's
                            // children. Otherwise tabPage stays null and only the selected button
                            // changes.
                            if (hasTabsLayout && -1 < index && index < tabsLayout.getChildCount()) {
                                tabPage = tabsLayout.getChildAt(index);
                            }

                            // ask the listener whether the switch to the selected child may go on
                            boolean continueTabSwitch = true;
                            // The veto is asked only when a tabs layout exists, informing is on,
                            // and a switch listener is set. Otherwise the switch always goes on.
                            if (hasTabsLayout && mInformListener && null != mOnTabSwitchListener) {
                                continueTabSwitch = mOnTabSwitchListener.beforeTabPageSwitch(mSelectedTabButton, mSelectedTabPage,
                                        button, tabPage);
                            }

                            if (continueTabSwitch) {
                                mSelectedTabButton = button;

                                if (null != tabPage) {
                                    mSelectedTabPage = tabPage;
                                    mBroadcasting = true;
                                    tabsLayout.setDisplayedChild(index);
                                    mBroadcasting = false;
                                    // Focus goes to the page the layout actually displays, which
                                    // is read back after setting it.
                                    View selectedTabPage = tabsLayout.getChildAt(tabsLayout.getDisplayedChild());
                                    selectedTabPage.requestFocus();
                                }

                                if (hasTabsLayout && mInformListener && null != mOnTabSwitchListener) {
                                    mOnTabSwitchListener.onTabPageSelected(button, tabPage);
                                }

                            } else if (null != mSelectedTabButton) { // if (continueTabSwitch)
                                // rollback to the current (selected before) tab !
                                TabsController.super.setOnCheckedChangeListener(null);
                                mSelectedTabButton.setChecked(true);
                                ((View) button).requestFocus();
                                TabsController.super.setOnCheckedChangeListener(mOnCheckedChangeAdapter);
                                return;
                            }

                        } catch (Throwable t) {
                            Log.e(TAG, "Error while changing tabs", t);
                        }

                        // inform listener if exists
                        if (null != mOnCheckedChangeListener) {
                            mOnCheckedChangeListener.onCheckedChanged(aGroup, aCheckedItemId);
                        }

                    } // if (... )

                } else { // if (mFinishedInflate)
                    mPendingCheckedChangeId = aCheckedItemId;
                }
            } // onCheckedChanged()

        }; // mOnCheckedChangeAdapter

        super.setOnCheckedChangeListener(mOnCheckedChangeAdapter);
        mInformListener = true;
    } // initialize()

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttachedToWindow = true;

        // A layout ID given before attach, or read from the attributes, is resolved here once. It
        // is then cleared so a later re-attach does not repeat it.
        if (RESOURCE_REFERENCE_NOT_SET != mTabsLayoutId) {
            setTabsLayout(mTabsLayoutId);
            mTabsLayoutId = RESOURCE_REFERENCE_NOT_SET;
        }
    } // onAttachedToWindow()

    @Override
    protected void onDetachedFromWindow() {
        mIsAttachedToWindow = false;
        super.onDetachedFromWindow();
    } // onDetachedFromWindow()

    // //////////////////////////////////
    // Methods
    // // ////////////////////////////////

    /**
     * Sets the tabs layout of this TabsController. This layout should contain one tab page
     * per {@link ICheckable} widget of this TabsController.
     *
     * @param aTabsLayout The layout of tab pages.
     * @throws NullPointerException if {@code aTabsLayout} is {@code null}
     * @throws InvalidParameterException if count of children views of {@code aTabsLayout}
     * are not equal with count of ICheckable widgets in current TabsController.
     */
    public void setTabsLayout(TabsLayout aTabsLayout) throws NullPointerException, InvalidParameterException {
        if (null == aTabsLayout) {
            // Calling again with the same layout does nothing. The page count must equal the
            // checkable count, or the layout is rejected before it is stored.
            throw new NullPointerException("aTabsLayout cannot be null!");

        } else if (null == mTabsLayout || !mTabsLayout.equals(aTabsLayout)) {

            int tlength, length = aTabsLayout.getChildCount();
            tlength = getCheckableCount();
            Log.e(TAG, "length = " + length + ", tlength = " + tlength);
            if (length != tlength) {
                throw new InvalidParameterException("aTabsLayout length is not equal TabsController ICheckable length!");
            }
            mTabsLayout = aTabsLayout;

            // to view selected tab page
            if (null != mSelectedTabButton) {
                int index = indexOfCheckable(mSelectedTabButton);
                mTabsLayout.setDisplayedChild(index, false);
                mSelectedTabPage = mTabsLayout.getChildAt(index);
            } else {
                int index = mTabsLayout.getDisplayedChild();
                mTabsLayout.setDisplayedChild(index, false);
                getCheckableAt(index).setChecked(true);
            }
        }
    } // setTabsLayout()

    /**
     * @return {@link TabsLayout} were set early or {@code null}.
     */
    public TabsLayout getTabsLayout() {
        return mTabsLayout;
    } // getTabsLayout()

    /**
     * Sets the tabs layout of this TabsController by its ID. If the view is not attached to a
     * window yet, the ID is kept and the layout is set once it is attached.
     * Tracker activity and sleep charts are removed from the layout while ViFit is off.
     *
     * @param aTabsLayoutId ID of tabs layout of this TabsController.
     *      The layout should contain one tab page per ICheckable widget.
     * @throws NullPointerException if no view with {@code aTabsLayoutId} is found
     * @throws InvalidParameterException if count of children views of the tabs layout
     * are not equal with count of ICheckable widgets in current TabsController.
     */
    public void setTabsLayout(int aTabsLayoutId) throws NullPointerException, InvalidParameterException {
        // The lookup goes through the root view, so the tabs layout can sit anywhere in the
        // window's hierarchy rather than inside this group.
        if (isAttachedToWindow()) {
            TabsLayout layout = (TabsLayout) getRootView().findViewById(aTabsLayoutId);
            int length = layout.getChildCount();
            ArrayList<Chart> itemTODelete = new ArrayList<Chart>();
            for (int i = 0; i < length; i++) {
                // Every child of the layout is cast to Chart.
                Chart child = (Chart)layout.getChildAt(i);
                // Activity and sleep charts are removed while ViFit is off, before the count check
                // in setTabsLayout(TabsLayout). The buttons must already match the reduced count.
                if ((child instanceof TrackerActivityChart || child instanceof TrackerSleepChart)
                        && !TrackerHelper.isViFitOn()) {
                    itemTODelete.add(child);
                }
            }
            for (Chart item : itemTODelete) {
                layout.removeView(item);
            }
            setTabsLayout(layout);

        } else { // if (isAttachedToWindow())
            // Before attach, only the ID is kept, and onAttachedToWindow applies it.
            mTabsLayoutId = aTabsLayoutId;
        }
    } // setTabsLayout()

    @Override
    protected void onCheckedChanged(ICheckable aButtonView, boolean aIsChecked) {
        // Checked changes caused by this controller's own page switch are not passed on to the
        // group.
        if (!mBroadcasting) {
            super.onCheckedChanged(aButtonView, aIsChecked);
        }
    }

    /**
     * Registers the listener that is informed after a checked button change has been processed.
     *
     * @param aOnCheckedChangeListener
     *      Listener for notify about checked button switching.
     *      The listener may be null to stop informing.
     */
    @Override
    public void setOnCheckedChangeListener(CheckableGroup.IOnCheckedChangeListener aOnCheckedChangeListener) {
        // Only stores the outside listener. The group keeps the internal adapter, which calls this
        // listener after each switch.
        mOnCheckedChangeListener = aOnCheckedChangeListener;
    }

    /**
     * Set listener for notify about tab pages switching.
     *
     * @param aOnTabSwitchListener
     *      Listener for notify about tab pages switching.
     */
    public void setOnTabSwitchListener(IOnTabSwitchListener aOnTabSwitchListener) {
        mOnTabSwitchListener = aOnTabSwitchListener;
    }

    /**
     * Change the flag if the listener should be informed about tab pages switching.
     *
     * @param aInformListener
     *      {@code true} if the tab switch listener should be informed.
     */
    public void setInformListener(boolean aInformListener) {
        mInformListener = aInformListener;
    }

    /** @return Current flag of informing. This can be paused / resumed by setInformListener() method. */
    public boolean isInformingListener() {
        return mInformListener;
    }

    @Override
    public boolean isAttachedToWindow() {
        return mIsAttachedToWindow;
    }

} // TabsController
