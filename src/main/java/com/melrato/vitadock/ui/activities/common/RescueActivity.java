/*
 * Shows an error screen after a failure recorded by RescueManager: a database-corruption message
 * when the recorded error name matches DataBaseException's canonical name, and a generic warning
 * otherwise. The recorded error is cleared once the message has been read. The button restarts the
 * app at MainMenuActivity, flagged as app startup, and closes this screen.
 */
package com.melrato.vitadock.ui.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.RescueManager;

public class RescueActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        setContentView(R.layout.rescue_activity_layout);
        TextView tv = (TextView) findViewById(R.id.error_textview_id);
        // The message must be read before cleanError runs, because it depends on the recorded
        // error name.
        tv.setText(getErrorMsg());
        //clean
        RescueManager.getInstance().cleanError();
    }

    public String getErrorMsg() {
        String errorName = RescueManager.getInstance().getErrorName();
        String msg;
        if(errorName.equals(DataBaseException.class.getCanonicalName())) {
            msg = getString(R.string.database_corrupted);
        }else {
            msg = getString(R.string.unhandled_exception_warning);
        }
        return msg;
    }

    //start app again
    public void startApp(View v){//get start intent
        Intent intent = new Intent(this, MainMenuActivity.class);
        // With CLEAR_TOP plus SINGLE_TOP, an existing MainMenuActivity in the task is reused and
        // the activities above it are removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(MainMenuActivity.IS_STARTUP_OF_APP, true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
