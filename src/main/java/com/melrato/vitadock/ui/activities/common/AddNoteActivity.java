/*
 * Edits a free-text note seeded from the "initial_text" extra and returns it as the "note" extra
 * when the keyboard's done or enter action fires; back and close cancel instead. closeActivity
 * hides the soft keyboard before finishing on both paths.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.VDEditText;

public class AddNoteActivity extends VitadockActivity {

	VDEditText mEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_note);
		
		mEditText = (VDEditText) findViewById(R.id.note_text_edit);
		mEditText.setText(getIntent().getStringExtra("initial_text"));
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers the enter key on hardware keyboards, and IME_ACTION_DONE covers
				// the soft keyboard; other actions return false and keep the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					//handle event
					AddNoteActivity.this.onTextEntered(v.getText());
					handled = true;
				}
				return handled;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		closeActivity();
	}
	
	public void close(View v) {
		SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
		onBackPressed();
	}
	
    private void onTextEntered(CharSequence textEntered) {
    	Intent intent = new Intent();
    	intent.putExtra("note", textEntered.toString());
    	setResult(RESULT_OK, intent);
    	closeActivity();
    }
    
    private void closeActivity() {
    	// try to get soft keypad down (if any)
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		
    	finish();
    	overridePendingTransition(R.anim.hold_behind,R.anim.fade_out);
    }
}
