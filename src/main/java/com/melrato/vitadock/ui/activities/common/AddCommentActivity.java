/*
 * Lets the user tag a glucose measurement with activity level, meal timing, mood and a free-text
 * note, then returns the choices to the caller as an activity result. Which of the three toggle
 * groups appear depends on which "gluco_*" extras the caller sent. submit() sends back only the
 * visible ones, so the result carries the same keys as the request plus "gluco_comment". The note
 * is edited in AddNoteActivity, started for a result, and its text is kept in mComment, which
 * onResume copies into the label.
 */
package com.melrato.vitadock.ui.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melrato.vitadock.R;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.ToggleGroup;

public class AddCommentActivity extends VitadockActivity {

    /**
     * Request code matched in onActivityResult to pick up the note text.
     */
    private static final int GET_NOTE_REQUEST = 0;

    private ToggleGroup mActivityGroup;
    private ToggleGroup mFoodTimeGroup;
    private ToggleGroup mMoodGroup;

    /**
     * Note text shared by the note label, the AddNoteActivity round trip, the saved state and the
     * returned result; it is null when the caller sent no "gluco_comment".
     */
    private String mComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_comment);

        // Each group maps an int id to a toggle button; these ids are the values exchanged through
        // the "gluco_*" extras and the saved state.
        mActivityGroup = new ToggleGroup(true, -1);    // activity can be deselected
        mFoodTimeGroup = new ToggleGroup(true, -1);    // foodTime can be deselected
        mMoodGroup = new ToggleGroup(true, -1);        // mood can be deselected

        mActivityGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.load_quiet_button));
        mActivityGroup.addToggleButton(2, (ToggleButton) findViewById(R.id.load_normal_button));
        mActivityGroup.addToggleButton(3, (ToggleButton) findViewById(R.id.load_active_button));
        mActivityGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.load_sick_button));

        mFoodTimeGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.dinner_before_button));
        mFoodTimeGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.dinner_after_button));

        mMoodGroup.addToggleButton(0, (ToggleButton) findViewById(R.id.mood_happy_button));
        mMoodGroup.addToggleButton(1, (ToggleButton) findViewById(R.id.mood_normal_button));
        mMoodGroup.addToggleButton(2, (ToggleButton) findViewById(R.id.mood_sad_button));

        // only included fields are displayed

        Intent intent = getIntent();

        if (intent.hasExtra("gluco_activity")) {
            findViewById(R.id.load_group).setVisibility(View.VISIBLE);
            // -1 is both the read default and a value the caller may send; either way no activity
            // is preselected.
            int activity = intent.getIntExtra("gluco_activity", -1);
            if (activity == -1) {
                mActivityGroup.clearSelection();
            } else {
                mActivityGroup.selectButton(activity);
            }
        } else {
            findViewById(R.id.load_group).setVisibility(View.GONE);
        }

        if (intent.hasExtra("gluco_foodTime")) {
            findViewById(R.id.dinner_group).setVisibility(View.VISIBLE);
            int foodTime = intent.getIntExtra("gluco_foodTime", -1);
            // Unlike the other two groups, a -1 or absent meal-time value selects id 0 instead of
            // clearing, so this group always starts with a selection.
            if (foodTime == -1) {
                // defaults to "before meal"
                mFoodTimeGroup.selectButton(0);
            } else {
                mFoodTimeGroup.selectButton(foodTime);
            }
        } else {
            findViewById(R.id.dinner_group).setVisibility(View.GONE);
        }

        if (intent.hasExtra("gluco_mood")) {
            findViewById(R.id.mood_group).setVisibility(View.VISIBLE);
            int mood = intent.getIntExtra("gluco_mood", -1);
            if (mood == -1) {
                mMoodGroup.clearSelection();
            } else {
                mMoodGroup.selectButton(mood);
            }
        } else {
            findViewById(R.id.mood_group).setVisibility(View.GONE);
        }

        mComment = intent.getStringExtra("gluco_comment");
    }

    /**
     * Runs after onActivityResult when returning from AddNoteActivity, so a newly entered note
     * shows up here; it also refills the label after onRestoreInstanceState on recreation.
     */
    @Override
    protected void onResume() {
        ((TextView) findViewById(R.id.add_note_text)).setText(mComment);
        super.onResume();
    }

    public void close(View v) {
        SoundManager.getInstance().play(SoundManager.EXIT_SCREEN);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back and the close button both return RESULT_CANCELED with no data intent.
        setResult(RESULT_CANCELED);
        closeActivity();
    }

    /**
     * Is called when submit (hook) button is pressed.
     */
    public void submit(View v) {
        SoundManager.getInstance().play(8);
        Intent intent = new Intent();
        // Visibility, set in onCreate from which extras were present, decides which keys go back;
        // hidden groups add no extra.
        if (findViewById(R.id.load_group).getVisibility() == View.VISIBLE) {
            intent.putExtra("gluco_activity", mActivityGroup.getSelection());
        }
        if (findViewById(R.id.dinner_group).getVisibility() == View.VISIBLE) {
            intent.putExtra("gluco_foodTime", mFoodTimeGroup.getSelection());
        }
        if (findViewById(R.id.mood_group).getVisibility() == View.VISIBLE) {
            intent.putExtra("gluco_mood", mMoodGroup.getSelection());
        }
        intent.putExtra("gluco_comment", mComment);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.hold_behind, R.anim.fade_out);
    }

    /**
     * Is called when add note button pressed.
     */
    public void onAddNoteButton(View v) {
        SoundManager.getInstance().play(13);
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("initial_text", mComment);
        startActivityForResult(intent, GET_NOTE_REQUEST);
        overridePendingTransition(R.anim.fade_in, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled note screen leaves mComment unchanged; RESULT_OK replaces it with the "note"
        // extra that AddNoteActivity puts.
        if (requestCode == GET_NOTE_REQUEST && resultCode == RESULT_OK) {
            mComment = data.getStringExtra("note");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are separate from the "gluco_*" extras and cover all three groups regardless
        // of visibility.
        outState.putInt("activity", mActivityGroup.getSelection());
        outState.putInt("foodTime", mFoodTimeGroup.getSelection());
        outState.putInt("mood", mMoodGroup.getSelection());
        outState.putString("comment", mComment);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onCreate has already applied the intent's values by now; these saved selections
            // overwrite them, so unsent choices survive recreation.
            mActivityGroup.selectButton(savedInstanceState.getInt("activity"));
            mFoodTimeGroup.selectButton(savedInstanceState.getInt("foodTime"));
            mMoodGroup.selectButton(savedInstanceState.getInt("mood"));
            mComment = savedInstanceState.getString("comment");
            super.onRestoreInstanceState(savedInstanceState);
        }
    }
}
