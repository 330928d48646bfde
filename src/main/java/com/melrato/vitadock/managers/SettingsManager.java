/*
 * Keeps one process-wide cache of five settings records: gluco, general, target, cardio and
 * thermo. These records are backed by MainDBManager, and gradient reads and writes pass straight
 * through to it. init must run first: it stores the database manager, saves a default record for
 * each settings kind the database lacks, then loads each into its cached field. Save methods write
 * to the database and then replace the cached object. Load methods query the database only while
 * their field is null. close clears everything, so isInited turns false until init runs again.
 */
package com.melrato.vitadock.managers;

import android.content.Context;

import com.melrato.vitadock.db.MainDBManager;
import com.melrato.vitadock.db.exception.DataBaseException;
import com.melrato.vitadock.helpers.InsulinHelper;
import com.melrato.vitadock.models.GradientData;
import com.melrato.vitadock.models.SettingsCardio;
import com.melrato.vitadock.models.SettingsGeneral;
import com.melrato.vitadock.models.SettingsGluco;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.models.SettingsThermo;

import java.util.List;

public final class SettingsManager {
   
    /**
     * Eagerly created single instance; getInstance always returns this same object.
     */
    private static final SettingsManager _INSTANCE = new SettingsManager();
    /**
     * Set by init and nulled by close; any method that reaches the database dereferences it, so
     * calling one before init or after close throws NullPointerException.
     */
    private MainDBManager mMainDBManager;

    private SettingsGluco mSettingsGluco;
    private SettingsGeneral mSettingsGeneral;
    private SettingsTarget mSettingsTarget;
    private SettingsCardio mSettingsCardio;
    private SettingsThermo mSettingsThermo;

    private SettingsManager() {

    }

    public static final SettingsManager getInstance() {
        return _INSTANCE;
    }

    /**
     * Each kind follows check, save-default, load; because save already fills the cached field,
     * the following load returns that object without another query, while an existing record is
     * read from the database.
     */
    public void init(MainDBManager mainDbManager, Context ctx) throws DataBaseException {
        mMainDBManager = mainDbManager;

        if (!isSettingsGlucoExist()) {
        	SettingsGluco sg = new SettingsGluco();
        	// ctx is used only here, to fill the default gluco record's forms of therapy.
        	sg.setFormsOfTherapy(InsulinHelper.getStandardFormsOfTherapy(ctx));
            saveGlocoSettings(sg);
        }

        loadGlucoSettings();

        if (!isSettingsTargetExist()) {
            saveTargetSettings(new SettingsTarget());
        }

        loadTargetSettings();

        if (!isSettingsCardioExist()) {
            saveCardioSettings(new SettingsCardio());
        }

        loadCardioSettings();

        if (!isSettingsThermoExist()) {
            saveThermoSettings(new SettingsThermo());
        }

        loadThermoSettings();

        if (!isSettingsGeneralExist()) {
            // First start: store the predefined and custom gradients and select the default one
            SettingsGeneral settingsGeneral = new SettingsGeneral();
        	// Gradients go in before the general record so the id returned for the default
        	// gradient is set on settingsGeneral before saveGeneralSettings persists it.
        	savePredefindedGradientsAndSetDefault(settingsGeneral);
            saveCustomGradients();
            saveGeneralSettings(settingsGeneral);
        }

        loadGeneralSettings();
    }

    /**
     * True only when all five cached records are non-null; close resets this to false.
     */
    public boolean isInited() {
        return mSettingsGluco != null &&
                mSettingsGeneral != null &&
                mSettingsTarget != null &&
                mSettingsCardio != null &&
                mSettingsThermo != null;
    }

    /**
     * Saves three gradients and records the id returned for the first, default-constructed one as
     * selected; od is only modified here, and the caller persists it.
     */
    private void savePredefindedGradientsAndSetDefault(SettingsGeneral od) throws DataBaseException {
        //by default
    	GradientData def = new GradientData();    
    	long id = saveGradient(def);
    	od.setSelectedGradientId(id);
    	
        GradientData second = new GradientData();
        second.setColors(0xffa9559f, 0xff053d5f);
        saveGradient(second);

        GradientData red = new GradientData();
        red.setColors(0xffff0000, 0xff190000);
        saveGradient(red);
    }

    /**
     * Saves six gradients built with the three-argument constructor; none of them is selected.
     */
    private void saveCustomGradients() throws DataBaseException {
        GradientData gd = new GradientData((byte) 0, 0xff21b9cb, 0xff0a0a3c);
        saveGradient(gd);

        gd = new GradientData((byte) 0, 0xffde4d8a, 0xff345e3d);
        saveGradient(gd);

        gd = new GradientData((byte) 0, 0xffffa500, 0xff800080);
        saveGradient(gd);

        gd = new GradientData((byte) 0, 0xff84d497, 0xff0d6c38);
        saveGradient(gd);

        gd = new GradientData((byte) 0, 0xff48889c, 0xff004453);
        saveGradient(gd);

        gd = new GradientData((byte) 0, 0xff3cb683, 0xff1c2330);
        saveGradient(gd);
    }

    /**
     * After this, the getters return null and the database-backed methods fail until init runs
     * again.
     */
    public void close() {
        mMainDBManager = null;

        mSettingsGluco = null;
        mSettingsGeneral = null;
        mSettingsTarget = null;
        mSettingsCardio = null;
        mSettingsThermo = null;
    }

    public SettingsGluco getGlucoSettings() {
        return mSettingsGluco;
    }

    public SettingsGeneral getGeneralSettings() {
        return mSettingsGeneral;
    }

    public SettingsTarget getTargetSettings() {
        return mSettingsTarget;
    }

    public SettingsCardio getCardioSettings(){
        return mSettingsCardio;
    }

    public SettingsThermo getThermoSettings() {
        return mSettingsThermo;
    }

    /**
     * Lazy load: while a record is cached it is returned without touching the database, so a
     * change made elsewhere in the database is not seen until close clears the cache.
     */
    public SettingsGluco loadGlucoSettings() throws DataBaseException {
        if (mSettingsGluco == null) {
            mSettingsGluco = mMainDBManager.getSettingsGluco();
        }

        return mSettingsGluco;
    }

    public SettingsGeneral loadGeneralSettings() throws DataBaseException {
        if (mSettingsGeneral == null) {
            mSettingsGeneral = mMainDBManager.getSettingsGeneral();
        }

        return mSettingsGeneral;
    }

    /**
     * The database write comes first, so if it throws, the cached record is left unchanged.
     */
    public void saveGlocoSettings(SettingsGluco settingGluco) throws DataBaseException {
        mMainDBManager.saveSettingsGluco(settingGluco);
        mSettingsGluco = settingGluco;
    }

    public void saveGeneralSettings(SettingsGeneral settings) throws DataBaseException {
        mMainDBManager.saveSettingsGeneral(settings);
        mSettingsGeneral = settings;
    }

    public boolean isSettingsGlucoExist() throws DataBaseException {
        return mMainDBManager.isSettingsGlucoExist();
    }

    public boolean isSettingsGeneralExist() throws DataBaseException {
        return mMainDBManager.isSettingsGeneralExist();
    }

    public void saveTargetSettings(SettingsTarget settingTarget) throws DataBaseException {
        mMainDBManager.saveSettingsTarget(settingTarget);
        mSettingsTarget = settingTarget;
    }

    public SettingsTarget loadTargetSettings() throws DataBaseException {
        if (mSettingsTarget == null) {
            mSettingsTarget = mMainDBManager.getSettingsTarget();
        }

        return mSettingsTarget;
    }

    public boolean isSettingsTargetExist() throws DataBaseException {
        return mMainDBManager.isSettingsTargetExist();
    }

    public void saveCardioSettings(SettingsCardio settingsCardio) throws DataBaseException {
        mMainDBManager.saveSettingsCardio(settingsCardio);
        mSettingsCardio = settingsCardio;
    }

    public SettingsCardio loadCardioSettings() throws DataBaseException {
        if (mSettingsCardio == null) {
            mSettingsCardio = mMainDBManager.getSettingsCardio();
        }

        return mSettingsCardio;
    }

    public boolean isSettingsCardioExist() throws DataBaseException {
        return mMainDBManager.isSettingsCardioExist();
    }

    public void saveThermoSettings(SettingsThermo settingsThermo) throws DataBaseException {
        mMainDBManager.saveSettingsThermo(settingsThermo);
        mSettingsThermo = settingsThermo;
    }

    public SettingsThermo loadThermoSettings() throws DataBaseException {
        if (mSettingsThermo == null) {
            mSettingsThermo = mMainDBManager.getSettingsThermo();
        }

        return mSettingsThermo;
    }

    public boolean isSettingsThermoExist() throws DataBaseException {
        return mMainDBManager.isSettingsThermoExist();
    }

    //gradient
    public GradientData getSelectedGradientData() throws DataBaseException {
    	// Reads the selected id from the cached general settings, so general settings must be
    	// loaded (init done) or this throws NullPointerException.
    	return mMainDBManager.getGradientData(mSettingsGeneral.getSelectedGradientId());
    }
    
    public void saveInSettingsSelectedGradient(GradientData gd) throws DataBaseException {
    	saveInSettingsSelectedGradient(gd.getId());
    }
    
    /**
     * Mutates the same cached instance that getGeneralSettings hands out, then persists the whole
     * general record.
     */
    public void saveInSettingsSelectedGradient(long id) throws DataBaseException {
    	mSettingsGeneral.setSelectedGradientId(id);
    	saveGeneralSettings(mSettingsGeneral);    	
    }
    
    public GradientData getGradientData(long id) throws DataBaseException {
    	return mMainDBManager.getGradientData(id);
    }
    
    public List<GradientData> getAllGradients() throws DataBaseException {
        return mMainDBManager.getAllGradients();
    }

    public List<GradientData> getPredefinedGradients() throws DataBaseException {
        return mMainDBManager.getPredefinedGradients();
    }

    public List<GradientData> getCustomGradients() throws DataBaseException {
        return mMainDBManager.getCustomGradients();
    }
    
    /**
     * The returned id is what savePredefindedGradientsAndSetDefault stores as the selected
     * gradient.
     */
    public long saveGradient(GradientData gradient) throws DataBaseException {
        return mMainDBManager.saveGradient(gradient);
    }
    
}
