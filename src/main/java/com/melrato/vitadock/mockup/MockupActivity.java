/*
 * Test-data screen that generates mock data through a shared MockupFactory on a progress-showing
 * background task. simple uses the activity itself as the BackgroundTask: it generates settings,
 * then events over a range, and saves them to the database. fillDb uses an anonymous task that
 * generates settings and then fills the full database. Each run builds a new
 * AsyncTaskWithProgress, registers it with the factory as its callback, and then executes it.
 * advanced plays a sound and opens MockupAdvancedActivity.
 */
package com.melrato.vitadock.mockup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melrato.vitadock.R;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.activities.common.VitadockActivity;
import com.melrato.vitadock.utils.Alert;
import com.melrato.vitadock.utils.AsyncTaskWithProgress;
import com.melrato.vitadock.utils.BackgroundTask;

public class MockupActivity extends VitadockActivity implements BackgroundTask{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mockup_layout);

        // Created once per activity and shared by both kinds of run, while mBkgTask is replaced on
        // every run.
        mMockupFactory = new MockupFactory();
    }

    AsyncTaskWithProgress mBkgTask;
    MockupFactory mMockupFactory;

    public void simple(View v) {
        //fill all data
        mBkgTask = new AsyncTaskWithProgress(this, this);

        mMockupFactory.setCallback(mBkgTask);
        mBkgTask.execute(new Object());
    }

    public void advanced(View v) {
        SoundManager.getInstance().play(13);
        startActivity(new Intent(this, MockupAdvancedActivity.class));
    }

    @Override
    public Object doInBackground() {
        try {
            mMockupFactory.generateSettings();
            mMockupFactory.generateEventsFromRangeAndSaveInDb();
            return null;
        } catch(DataBaseException e) {
            // The exception is returned as the task result instead of thrown; onPostExecute below
            // shows an alert for it.
            return e;
        }
    }

    @Override
    public void cancel() {
        // The factory is told to stop generating before the task itself is cancelled.
        mMockupFactory.cancelGenerating();
        mBkgTask.cancel(false);
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Object result) {
        // A null result means generation finished without a database error.
        if (result != null && result instanceof DataBaseException) {
            Alert.showExceptionAlert(this, (DataBaseException)result);
        }
    }

    public void fillDb(View v) {
        mBkgTask = new AsyncTaskWithProgress(this, new BackgroundTask() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {

            }

            @Override
            public Object doInBackground() {
                try {
                    mMockupFactory.generateSettings();
                    mMockupFactory.fillFullDb(MockupActivity.this);
                    return null;
                } catch(DataBaseException e) {
                    return e;
                }
            }

            @Override
            public void cancel() {
                mMockupFactory.cancelGenerating();
                mBkgTask.cancel(false);
            }
        });

        mMockupFactory.setCallback(mBkgTask);
        mBkgTask.execute(new Object());
    }
}
