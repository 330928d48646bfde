/*
 * Extends the dialpad screen for insulin entry with up to three toggle buttons, one per form of
 * therapy named in the glucose settings. onCreate inflates the button layout into a stub and hides
 * buttons whose name is empty. It then hides separators and rounds the outer corners to fit the
 * visible buttons, and checks the first visible one unless the intent asks otherwise. The buttons
 * act as a single choice whose index is kept in mCurrentFormOfTherapy. An accepted value is stored
 * as an insulin event with that index before the app returns to the main menu with a sync attempt.
 */
package com.melrato.vitadock.ui.activities.gluco;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;

import com.melrato.vitadock.R;
import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.datautils.InsulinUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.InsulinHelper;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.InsulinData;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.sync.SyncManager;
import com.melrato.vitadock.ui.activities.common.RoundedDialpadActivity;
import com.melrato.vitadock.ui.widgets.RoundToggleButton;
import com.melrato.vitadock.utils.Alert;

public class EnterInsulinActivity extends RoundedDialpadActivity {
    /**
     * Intent extra key: a Boolean true leaves every insulin button unchecked on start, while an
     * absent extra or false checks the first visible one.
     */
    public static final String DO_NOT_CHECK_FIRST_INSULIN_BUTTON = "do_not_check_first";

    /**
     * Corner radius in dp for the outermost visible buttons, converted to pixels in onCreate.
     */
    private final static float ROUNDS_DP_SIZE = 10;
    /**
     * Index value meaning no form of therapy is selected; valid selections are 0 to 2.
     */
    private static final int NO_FORM_OF_THERAPY = -1;

    protected RoundToggleButton[] mButtons;
    protected int mCurrentFormOfTherapy = NO_FORM_OF_THERAPY;
    SettingsGluco mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSettings = SettingsManager.getInstance().getGlucoSettings();
        mCurrentFormOfTherapy = NO_FORM_OF_THERAPY;

        super.onCreate(savedInstanceState);

        ViewStub vs = (ViewStub) findViewById(R.id.manual_measurement_stub);
        // Subclasses can swap this layout through getSublayoutId; whatever it returns has to
        // contain the three insulin buttons and two separators, since the loop below uses them
        // without null checks.
        vs.setLayoutResource(getSublayoutId());
        vs.inflate();

        mButtons = new RoundToggleButton[]{(RoundToggleButton) findViewById(R.id.insulin_button1), (RoundToggleButton) findViewById(R.id.insulin_button2), (RoundToggleButton) findViewById(R.id.insulin_button3)};
        View[] separators = new View[]{findViewById(R.id.insulin_separator1), findViewById(R.id.insulin_separator2)};

        int visible = 0;
        // Goes through therapy indexes 2 to 0; a null or empty name hides that button, otherwise
        // the name becomes both the on and the off text, so the label stays the same when toggled.
        for (int i = 3; --i >= 0; ) {
            String insulinType = mSettings.getFormOfTherapy(i);
            if (insulinType == null || insulinType.length() == 0) {
                mButtons[i].setVisibility(View.GONE);
            } else {
                ++visible;
                mButtons[i].setVisibility(View.VISIBLE);
                mButtons[i].setTextOn(insulinType);
                mButtons[i].setTextOff(insulinType);
            }
        }
        // With two buttons visible, one separator goes: if button 0 is visible the second is
        // hidden, otherwise the first, so buttons 1 and 2 keep only insulin_separator2. With three
        // visible both stay, and with one or none both are hidden.
        if (visible == 2) {
            // only one separator needed
            if (mButtons[0].getVisibility() == View.VISIBLE) {
                separators[1].setVisibility(View.GONE);
            } else {
                separators[0].setVisibility(View.GONE);
            }
        } else if (visible <= 1) {
            // no separator - at most one button
            separators[0].setVisibility(View.GONE);
            separators[1].setVisibility(View.GONE);
        }

        if (visible > 0) {
            // adjust corners radiuses
            int round = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROUNDS_DP_SIZE, getResources().getDisplayMetrics());
            // The first visible button from the left gets rounded left corners, and the first
            // visible from the right gets rounded right corners, so a lone visible button gets all
            // four.
            for (int i = 0; i < 3; ++i) {
                if (mButtons[i].getVisibility() == View.VISIBLE) {
                    mButtons[i].setTopLeftRadius(round);
                    mButtons[i].setBottomLeftRadius(round);
                    break;
                }
            }
            for (int i = 0; i < 3; ++i) {
                if (mButtons[2 - i].getVisibility() == View.VISIBLE) {
                    mButtons[2 - i].setTopRightRadius(round);
                    mButtons[2 - i].setBottomRightRadius(round);
                    break;
                }
            }
        }
        uncheckButtons();

        boolean checkFirstInsulineTypeBtn = true;
        // The extra is read as a Serializable Boolean; when it is absent the null check keeps the
        // default, and true turns the preselection off.
        if ((Boolean) getIntent().getSerializableExtra(DO_NOT_CHECK_FIRST_INSULIN_BUTTON) != null) {
            checkFirstInsulineTypeBtn = !((Boolean) getIntent().getSerializableExtra(DO_NOT_CHECK_FIRST_INSULIN_BUTTON)).booleanValue();
        }
        if (checkFirstInsulineTypeBtn) {
            checkFirstVisibleInsulineTypeBtn();
        }

        // show insulin therapy term field
        findViewById(R.id.term_group).setVisibility(View.VISIBLE);
    }

    /**
     * Selects the leftmost visible button and records its index; if none is visible,
     * mCurrentFormOfTherapy keeps its value, which is NO_FORM_OF_THERAPY after onCreate.
     */
    protected void checkFirstVisibleInsulineTypeBtn() {
        for (int i = 0; i < 3; i++) {
            if (mButtons[i] != null && mButtons[i].getVisibility() == View.VISIBLE) {
                mButtons[i].setChecked(true);
                mCurrentFormOfTherapy = i;
                break;
            }
        }
    }

    protected int getSublayoutId() {
        return R.layout.enter_insulin_buttons;
    }

    public void onInsulinButton1(View view) {
        mCurrentFormOfTherapy = 0;
        onTermButtonClicked();
    }

    public void onInsulinButton2(View view) {
        mCurrentFormOfTherapy = 1;
        onTermButtonClicked();
    }

    public void onInsulinButton3(View view) {
        mCurrentFormOfTherapy = 2;
        onTermButtonClicked();
    }

    /**
     * Unchecks all buttons and then checks the one at mCurrentFormOfTherapy, leaving only the
     * chosen one checked; each caller sets the index first.
     */
    protected void onTermButtonClicked() {
        SoundManager.getInstance().play(13);

        uncheckButtons();

        mButtons[mCurrentFormOfTherapy].setChecked(true);
    }

    private void uncheckButtons() {
        for (RoundToggleButton button : mButtons) {
            button.setChecked(false);
        }
    }

    @Override
    protected int getDialpadDigits() {
        return 3;
    }

    @Override
    protected int getFractionDigits() {
        return InsulinUtils.getFractionDigits();
    }

    @Override
    protected int getHeaderTextID() {
        return R.string.enter_insulin_title;
    }

    @Override
    protected int getLabelTextID() {
        return R.string.enter_value;
    }

    @Override
    protected String getIncorrectValueText() {
        return null;
    }

    @Override
    protected String getCancelWarningText() {
        return getResources().getString(R.string.gluco_measurement_finished_cancel);
    }

    @Override
    protected double getMaxAllowedValue() {
        return InsulinUtils.getMaxAllowedValue();
    }

    @Override
    protected double getMinAllowedValue() {
        return InsulinUtils.getMinAllowedValue();
    }

    @Override
    protected int getUnitTextID() {
        return InsulinHelper.getUnitTextID();
    }

    @Override
    protected boolean isIncorrectValueReported() {
        return false;
    }

    @Override
    protected void onCorrectValueEntered(double value) {
        try {
            SettingsGluco glucoSettings = SettingsManager.getInstance().getGlucoSettings();
            // The selected index, still -1 if no button was chosen, is stored with the full list
            // of therapy forms from settings, and the event uses the date field inherited from the
            // dialpad base class.
            InsulinData insulinData = new InsulinData(mCurrentFormOfTherapy, value, glucoSettings.getFormsOfTherapy());
            EventData eventData = new EventData(date, CommonConstants.TYPE_INSULIN, insulinData);

            // On a DataBaseException an alert is shown, and neither the sync call nor
            // onBackPressed runs, so the screen stays open.
            MainDBManager.getInstance().addEvent(eventData);
            SyncManager.getInstance().goToMainMenuAndAutoSyncAfterMeasurmentChangesIfCan(this);
            onBackPressed();
        } catch (DataBaseException e) {
            Alert.showExceptionAlert(this, e);
        }
    }

    @Override
    protected boolean isSkippable() {
        return false;
    }

    @Override
    protected boolean isCancelWarning() {
        return false;
    }

    @Override
    protected boolean isTimePickerVisible() {
        return true;
    }
}
