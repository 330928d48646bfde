/*
 * Sets up the app process when it starts: installs a crash hook that records the exception class
 * with RescueManager and then passes the crash on to the handler that was there before. It also
 * forces the default Locale to one of six supported languages, falling back to Locale.US. It then
 * starts the fonts, sound, target constants, profile and device singletons. onConfigurationChanged
 * repeats the locale check whenever the system configuration changes, and onTerminate closes the
 * managers. The nested VitadockBuildConfig holds fixed feature switches, and a static helper works
 * around a Jelly Bean redraw problem.
 */
package com.melrato.vitadock.ui.application;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.melrato.vitadock.datautils.TargetUtils;
import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.managers.DeviceManager;
import com.melrato.vitadock.managers.ProfileManager;
import com.melrato.vitadock.managers.RescueManager;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.sound.SoundManager;
import com.melrato.vitadock.ui.widgets.VDFont;
import com.melrato.vitadock.utils.Alert;

import java.util.Locale;

public class VitadockApplication extends Application {
    
    /**
     * 1 << 24 equals 16777216, a value with a single bit set.
     */
    public static final int FLAG_HARDWARE_ACCELERATED = 1 << 24;
    /**
     * The list order matters: index 0, Locale.US, is the fallback chosen whenever the active
     * language is missing from this list.
     */
    private static final Locale[] SUPPORTED_LOCALE = new Locale[] {
        Locale.US,
        Locale.GERMAN,
        new Locale("es"),  // Spanish
        Locale.FRENCH,
        Locale.ITALIAN,
        new Locale("nl")  // Dutch
    };
    
    @Override
    public void onCreate() {        
        // The handler is constructed before it is installed, so its constructor captures the
        // previous default handler for chaining.
        Thread.setDefaultUncaughtExceptionHandler(new VitaDockUncaughtExceptionHandler());
        
        Log.i("BuildConfig", "Release");
        Alert.initializeHandler();
        
        // Get current locale and apply it, also check if current locale is supported by this app.
        Configuration config = getBaseContext().getResources().getConfiguration();
        // Only the language part is compared later, so for example en_GB passes as English, while
        // pt_BR fails and becomes Locale.US.
        Locale locale = config.locale;
        if (!isLocaleSupported(locale)) {
            Log.w("VitadockApplication", "Selected locale (" + locale.getLanguage() + ") "
                        + "is not supported! Falling back to default Locale.US!");
            locale = SUPPORTED_LOCALE[0];
        }
        Locale.setDefault(locale);
        
        VDFont.init(getApplicationContext());
        
        // RescueManager is initialised before ProfileManager so that the catch below can record a
        // database failure through it.
        RescueManager rm = RescueManager.getInstance();
        rm.init(getApplicationContext());
        SoundManager.getInstance().init(getApplicationContext());
        TargetUtils.initConstants();
        try {
            ProfileManager.getInstance().init(getApplicationContext());
        } catch (DataBaseException e) {
            // A failed profile database is recorded and logged rather than thrown, so startup
            // still goes on to super.onCreate and the DeviceManager.
            rm.setErrorOccured(e.getClass().getCanonicalName());
            e.printStackTrace();
        }
        
        super.onCreate();
        
        // DeviceManager is given the Application itself and starts only after super.onCreate has
        // run.
        DeviceManager.getInstance().initialize(this);
    }
    
    /**
     * Check if locale is supported.
     * 
     * @param aLocale
     * @return <code>FALSE</code> if {@link Locale} is not supported
     * otherwise <code>TRUE</code>.
     */
    public boolean isLocaleSupported(Locale aLocale) {
        // The loop stops at the first language match, and a Locale whose language matches none of
        // the six entries returns false.
        boolean ret = false;
        for (Locale l : SUPPORTED_LOCALE) {
            if (l.getLanguage().equals(aLocale.getLanguage())) {
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);
        // This repeats the startup check so that a language switch while the app is running keeps
        // the default Locale within the supported set.
        Locale locale = aNewConfig.locale;
        if (!isLocaleSupported(locale)) {
            Log.w("VitadockApplication", "Selected locale (" + locale.getLanguage() + ") "
                        + "is not supported! Falling back to default Locale.US!");
            locale = SUPPORTED_LOCALE[0];
        }
        Locale.setDefault(locale);
    }
    
    @Override
    public void onTerminate() {
        ProfileManager.getInstance().close();
        // A DataBaseException from the main database is only printed, so the settings, rescue and
        // device managers are still closed after it.
        try {
            MainDBManager.getInstance().close();
        } catch (DataBaseException e) {
            e.printStackTrace();
        }
        SettingsManager.getInstance().close();
        RescueManager.getInstance().close();
        DeviceManager.getInstance().destroy();
        super.onTerminate();
    }
    
    private class VitaDockUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
        
        public VitaDockUncaughtExceptionHandler() {
            mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // The class name is stored before the crash is forwarded, because the previous handler
            // may end the process.
            RescueManager.getInstance().setErrorOccured(
                        ex.getClass().getCanonicalName());
            mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
        
    }
    
    /**
     * These are compile-time constants, fixed in code and not read from any settings at runtime.
     */
    public final static class VitadockBuildConfig {
        public final static boolean BUBBLE_FLUCTUATION_ENABLED = false;
        public final static boolean SPORT_MODULE_ENABLED = false;
        /**
         * Background changing by rotating device.
         */
        public final static boolean APPLICATION_BACKGROUND_CHANGING_ENABLED = false;
        /**
         * Using accelerometer sensor, its depends on {@link VitadockBuildConfig#APPLICATION_BACKGROUND_CHANGING_ENABLED}.
         */
        public final static boolean ACCELEROMETER_ENABLED = false;
        public final static boolean HARDWARE_ACCELERATION_ICS_ENABLED = true;
        public final static boolean HARDWARE_ACCELERATION_JB_ENABLED = true;
    }
    
    public static void fixJellyBeanHardwareAccelerationInvalidateBug(View aView) {
        // Workaround for Jelly Bean hardware acceleration rendering bug.
        if (aView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            aView.requestLayout();
        }
    }
}
