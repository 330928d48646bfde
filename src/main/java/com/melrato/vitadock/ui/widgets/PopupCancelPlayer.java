/*
 * Dialog button listener that only plays the popup-cancelled sound, whichever button was pressed.
 */
package com.melrato.vitadock.ui.widgets;

import android.content.DialogInterface;

import com.melrato.vitadock.sound.SoundManager;

public class PopupCancelPlayer implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoundManager.getInstance().play(SoundManager.POPUP_CANCELLED);
	}

}
