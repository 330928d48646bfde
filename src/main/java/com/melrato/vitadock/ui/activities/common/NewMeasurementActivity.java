/*
 * Abstract base screen for starting a new measurement: onCreate inflates the shared layout and
 * caches the icon selector, and subclasses then fill in the header, messages and button text by
 * resource ID and hand image views to the selector. The back key and the close handler both end
 * the screen through closeActivity, which calls the subclass's onActivityClosed hook before
 * finishing. Pressing the manual-measure button goes straight to the subclass's onButtonPressed
 * hook.
 */
package com.melrato.vitadock.ui.activities.common;

import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.layouts.ViewSelector;
import com.melrato.vitadock.ui.widgets.VDButton;
import com.melrato.vitadock.ui.widgets.VDTextView;

/**
 * New Measurement activity
 * 
 */
public abstract class NewMeasurementActivity extends VitadockActivity {

    /**
     * Assigned in onCreate, so the register, unregister and setImageViewId helpers must not run
     * before onCreate has set it.
     */
    ViewSelector mIconSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any findViewById call, since the setters below look up
        // their views in it.
        this.setContentView(R.layout.new_measurement);

        mIconSelector = (ViewSelector) findViewById(R.id.nm_icon_selector);
    }

    @Override
    public void onBackPressed() {
        // Unlike close, the back key ends the screen without playing the exit sound.
        closeActivity();
    }

    /**
     * Its single View parameter is the signature an XML onClick handler needs; the view itself is
     * not used.
     */
    public void close(View view) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        closeActivity();
    }

    private void closeActivity() {
        // The hook runs before finish, so the subclass still works with a live activity.
        onActivityClosed();
        finish();
        // This has to come after finish to replace the default exit animation.
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    public void measureManually(View view) {
        onButtonPressed();
    }

    protected void setHeader(int textID) {
        ((VDTextView) findViewById(R.id.header_text_title_id)).setText(textID);
    }

    protected void setMainMessage(int textID) {
        ((VDTextView) findViewById(R.id.nm_header)).setText(textID);
    }

    protected void setSecondaryMessage(int textID) {
        ((VDTextView) findViewById(R.id.nm_foot)).setText(textID);
    }

    protected void setButtonDescription(int textID) {
        ((VDButton) findViewById(R.id.nm_button)).setText(textID);
    }

    /**
     * Returns whatever int the selector gives back for the view.
     */
    protected int registerImageView(View view) {
        return mIconSelector.registerView(view);
    }

    protected boolean unregisterImageView(int aLayoutID) {
        return mIconSelector.unregisterView(aLayoutID);
    }

    protected void setImageViewId(int viewID) {
        mIconSelector.showView(viewID);
    }

    protected abstract void onActivityClosed();

    protected abstract void onButtonPressed();

}
