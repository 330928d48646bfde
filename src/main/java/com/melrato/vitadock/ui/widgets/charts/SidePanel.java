/*
 * Builds a side panel of navigation tab buttons. The constructor inflates the side_panel layout
 * into this frame, reads a tab definition resource from the view's attributes, and fills the
 * TabsController found in that layout. StatTabInflater creates the tabs, and each tab that is
 * added is followed by an image separator. The tracker activity and sleep quality tabs are added
 * only while TrackerHelper.isViFitOn() returns true.
 */
package com.melrato.vitadock.ui.widgets.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.helpers.TrackerHelper;
import com.melrato.vitadock.ui.widgets.tabs.ImageTabButton;
import com.melrato.vitadock.ui.widgets.tabs.TabsController;
import com.melrato.vitadock.utils.StatTabInflater;

import java.util.ArrayList;

/**
 * Side panel contains navigation tab buttons.
 */
public class SidePanel extends FrameLayout {

    private static final String TAG = SidePanel.class.getSimpleName();

    private final TabsController tabsContainer;
    private final int tabsXml;
    private final Context context;

    public SidePanel(Context context) {
        this(context, null);
    }

    public SidePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SidePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // The layout has to be inflated first, because the TabsController looked up below lives
        // inside it.
        inflate();

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SidePanel, defStyle, 0);

        // This is -1 when the attribute is missing, and then addTabs adds nothing.
        tabsXml = a.getResourceId(0, -1);

        a.recycle();
        tabsContainer = (TabsController) findViewById(R.id.stats_right_panel);

        addTabs(); // add static resource tabs
    }

    /*
     * Add tab button and image separator under each
     */
    private void addTabs() {
        if (tabsXml != -1) {
            StatTabInflater tabInflater = new StatTabInflater(this.context);
            final ArrayList<ImageTabButton> list = tabInflater.inflate(tabsXml);
            LayoutInflater inflater = LayoutInflater.from(context);

            // The index counts only views that are actually inserted, so a skipped tab leaves no
            // gap. With three tabs and one skipped, the two tabs and their separators take
            // positions 0 to 3.
            int index = 0;
            for (ImageTabButton tab : list) {
                if (tab.getId() == R.id.tracker_activity_btn || tab.getId() == R.id.sleep_quality_btn) {
                    if (!TrackerHelper.isViFitOn()) {
                        continue;
                    }
                }

                // The separator is inflated without a parent, so the root layout params from its
                // XML are dropped and replaced by the wrap-content params below.
                ImageView separator = (ImageView) inflater.inflate(R.layout.image_view_separator, null, false);

                // hard coded to tab button height
                float height = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 32.0f,
                        getResources().getDisplayMetrics());
                // The 32 dp height is converted to pixels and truncated by the int cast, for
                // example 48 px at density 1.5.
                ViewGroup.LayoutParams tabBtnParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, (int) height);
                tabsContainer.addView(tab, index++, tabBtnParams);

                ViewGroup.LayoutParams imgViewParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tabsContainer.addView(separator, index++, imgViewParams);
            }
        }
    }

    /*
     * Put side panel layout into position
     */
    @SuppressWarnings("ConstantConditions")
    private void inflate() {
        // The layout is inflated with attachToRoot false and then added with explicit match-parent
        // params, so the panel content fills this frame.
        View v = LayoutInflater.from(context).inflate(
                R.layout.side_panel, this, false);

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(v, p);
    }

}
