/*
 * Shows the glucose pairing screen of NewMeasurementActivity with its header, messages, a button
 * and a Bluetooth dock animation. The button skips pairing and starts a queue that holds only
 * EnterGlucoActivity for manual entry, then finishes this screen.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.os.Bundle;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.NewMeasurementActivity;
import com.melrato.vitadock.ui.widgets.nmanims.NMAnimDockBT;
import com.melrato.vitadock.utils.ActivitiesQueue;

public class NewGlucoMeasurementActivity extends NewMeasurementActivity {

	private int mBTConnectingImage;

    /**
     * Creates the queue of gluco activities for adding measurements manually
     * (without a connected device).
     */
    public static final ActivitiesQueue createManualMeasurementsActivityQueue() {
         final ActivitiesQueue aq = new ActivitiesQueue();
         aq.addActivity(EnterGlucoActivity.class);
         return aq;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeader(R.string.gluco_pairing_header);
        setMainMessage(R.string.gluco_pairing);
        setSecondaryMessage(R.string.insert_manually_info);
        setButtonDescription(R.string.insert_manually_btn);
        // registerImageView returns an id, and setImageViewId uses that id to pick the animation
        // as the displayed image.
        mBTConnectingImage = registerImageView(new NMAnimDockBT(this));
        setImageViewId(mBTConnectingImage);
    }

	@Override
	protected void onActivityClosed() {
	}

	@Override
	protected void onButtonPressed() {
		// Start the queue of manual input activities and finish this activity.
                final ActivitiesQueue aq = createManualMeasurementsActivityQueue();
                // The next activity is started before finish, so the manual entry screen replaces
                // this one; the sound plays last.
                aq.goToNextActivity(this);
                overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
                finish();
                SoundManager.getInstance().play(13);
	}
}
