/*
 * Shows a waiting screen for a new thermometer measurement, with a Bluetooth dock animation and a
 * button for entering the value by hand. Pressing the button builds a one-step activity queue that
 * leads to EnterTemperatureActivity, starts it and closes this screen.
 */
package com.melrato.vitadock.ui.activities.thermo;

import android.os.Bundle;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.NewMeasurementActivity;
import com.melrato.vitadock.ui.widgets.nmanims.NMAnimDockBT;
import com.melrato.vitadock.utils.ActivitiesQueue;

public class NewThermoMeasurementActivity extends NewMeasurementActivity
{
		private int mBTConnectingImage;

		/**
		 * This is static so it can be built without an instance. The queue holds only the dialpad
		 * entry screen.
		 */
		public static final ActivitiesQueue createManualMeasurementsActivityQueue()
		{
				ActivitiesQueue aq = new ActivitiesQueue();
				aq.addActivity(EnterTemperatureActivity.class);
				return aq;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
				super.onCreate(savedInstanceState);

				setHeader(R.string.thermo_pairing_header);
				setMainMessage(R.string.thermo_pairing);
				setSecondaryMessage(R.string.insert_manually_info);
				setButtonDescription(R.string.insert_manually_btn);

				// registerImageView returns an id, and that id is kept and set as the image
				// currently shown.
				mBTConnectingImage = registerImageView(new NMAnimDockBT(this));
				setImageViewId(mBTConnectingImage);
		}

		@Override
		protected void onActivityClosed()
		{
				// do nothing
		}

		@Override
		protected void onButtonPressed()
		{
				// The next activity is started first, then the transition is overridden and this
				// screen finishes, so the pairing screen is not left on the back stack.
				NewThermoMeasurementActivity.createManualMeasurementsActivityQueue().goToNextActivity(this);
				overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
				finish();

				SoundManager.getInstance().play(13);
		}
}
