/*
 * Shows the about screen, filling the disclaimer string's format placeholder with the installed
 * app's version name, looked up from the package manager.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.ui.widgets.VDTextView;
import com.melrato.vitadock.utils.Alert;

import junit.framework.Assert;

public class AboutActivity extends VitadockActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		VDTextView disclaimer = (VDTextView)findViewById(R.id.about_disclaimer_text);
		String txt = getResources().getString(R.string.disclaimer);
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.melrato.vitadock", 0);
		} catch (PackageManager.NameNotFoundException e) {

			Alert.showExceptionAlert(this, e);
		}
			
		if(packageInfo != null) {
			disclaimer.setText(String.format(txt, packageInfo.versionName));
		} else {
			// Reached only when the lookup threw. After the alert, this JUnit assertion fails
			// unconditionally and throws AssertionFailedError.
			Assert.assertTrue("AboutActivity: com.melrato.vitadock package not found" ,false);
		}
		
	}
	
	@Override
	public void onBackPressed()
	{
		this.finish();
		// Called right after finish() so the closing uses the hold/fade animation pair; close()
		// sends the on-screen button through the same path.
		overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
	}
	
	public void close(View v) {
		onBackPressed();
	}
}
