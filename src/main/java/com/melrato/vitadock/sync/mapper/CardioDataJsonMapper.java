/*
 * Blood-pressure mapper in both directions. getJSON extends the common event JSON with systole,
 * diastole, their target ranges, the arrhythmic flag and the type, asserting each is set and
 * writing measurements as rounded integer strings. Pulse fields are added only when a pulse
 * exists. getMeasurment requires systole and diastole, fills missing target bounds from the cardio
 * settings and checks that each max exceeds its min. It defaults arrhythmic to 0 and type and
 * absent pulse values to -1.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.CardioUtils;
import com.melrato.vitadock.managers.SettingsManager;
import com.melrato.vitadock.models.CardioData;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.MeasurmentData;
import com.melrato.vitadock.models.SettingsCardio;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class CardioDataJsonMapper extends EventDataJsonMapper {
	@Override
	public JSONObject getJSON(EventData eventData) throws JSONException {
		JSONObject jsonObj = super.getJSON(eventData);
		CardioData cardio = (CardioData) eventData.getMeasurment();
		// Each assert throws AssertionFailedError before its field is written, so an incomplete
		// CardioData aborts the whole call instead of producing partial JSON.
		Assert.assertTrue("Cardio val not set", cardio.isSysValueSet());
		// Values round to the nearest integer and are sent as strings, e.g. 119.6 becomes "120".
		jsonObj.put("systole", Integer.toString((int) Math.round(cardio.getSysValue())));
		Assert.assertTrue("Cardio val not set", cardio.isDiaValueSet());
		jsonObj.put("diastole", Integer.toString((int) Math.round(cardio.getDiaValue())));

		Assert.assertTrue("Cardio val not set", cardio.isMinSysValueSet());
		jsonObj.put("systoleTargetMin", Integer.toString((int) Math.round(cardio.getMinSysValue())));
		Assert.assertTrue("Cardio val not set", cardio.isMaxSysValueSet());
		jsonObj.put("systoleTargetMax", Integer.toString((int) Math.round(cardio.getMaxSysValue())));

		Assert.assertTrue("Cardio val not set", cardio.isMinDiaValueSet());
		jsonObj.put("diastoleTargetMin", Integer.toString((int) Math.round(cardio.getMinDiaValue())));
		Assert.assertTrue("Cardio val not set", cardio.isMaxDiaValueSet());
		jsonObj.put("diastoleTargetMax", Integer.toString((int) Math.round(cardio.getMaxDiaValue())));

		Assert.assertTrue("Cardio arrythmic not set", cardio.isArrhytmicDefined());
		// Arrhythmic and type go out as plain ints, not strings.
		jsonObj.put("arrhythmic", cardio.isArrhythmic() ? 1 : 0);
		Assert.assertTrue("Cardio type is not set", cardio.isMeasurmentTypeSet());
		int type = cardio.getMeasurmentType();
		jsonObj.put("type", type);

		/* only set the pulse values if a valid pulse has been set */
		if (cardio.isPulseValueSet()) {
			double pulseValue = cardio.getPulseValue();
			jsonObj.put("pulse", Integer.toString((int) Math.round(pulseValue)));
			
			// Target bounds are required only alongside a pulse. Without one, none of the three
			// pulse keys appear.
			Assert.assertTrue("Cardio min pulse should be set when pulse value is set", cardio.isMinPulseSet());
			jsonObj.put("pulseTargetMin", Integer.toString((int) Math.round(cardio.getMinPulseValue())));
			
			Assert.assertTrue("Cardio max pulse should be set when pulse value is set", cardio.isMaxPulseSet());
			jsonObj.put("pulseTargetMax", Integer.toString((int) Math.round(cardio.getMaxPulseValue())));
		}

		return jsonObj;
	}

	@Override
	public MeasurmentData getMeasurment(JSONObject jsonObject) throws JSONException {
		// Fetched up front to supply any target bound the server omits.
		SettingsCardio settings = SettingsManager.getInstance().getCardioSettings();
		
		// getInt throws JSONException if either key is missing; the measured values have no
		// fallback.
		double systole = jsonObject.getInt("systole");
		Assert.assertTrue("Cardio sys val not set from server", CardioUtils.isSysValueSet(systole));
		double diastole = jsonObject.getInt("diastole");
		Assert.assertTrue("Cardio dia val not set from server", CardioUtils.isDiaValueSet(diastole));
		
		Assert.assertTrue("Cardio wrong values systol is not greater then diastole", systole > diastole);
		
		// -1 marks an absent key, so a bound the server sends as -1 is also replaced. With no
		// systoleTargetMin, settings.getMinSysValue() is used and then checked.
		double systoleMin = jsonObject.optInt("systoleTargetMin", -1);
		if (systoleMin == -1){
			systoleMin = settings.getMinSysValue();
		}
		Assert.assertTrue("Cardio sys min val not set from server", CardioUtils.isSysValueSet(systoleMin));
		
		double systoleMax = jsonObject.optInt("systoleTargetMax", -1);
		if (systoleMax == -1){
			systoleMax = settings.getMaxSysValue();
		}
		Assert.assertTrue("Cardio sys max val not set from server", CardioUtils.isSysValueSet(systoleMax));
		
		// Max must be strictly greater than min, so equal bounds fail this assert.
		Assert.assertTrue("Cardio wrong values minsystol is not greater then maxsystole", systoleMax > systoleMin);
		
		double diaStoleMin = jsonObject.optInt("diastoleTargetMin", -1);
		if (diaStoleMin == -1){
			diaStoleMin = settings.getMinDiaValue();
		}
		Assert.assertTrue("Cardio dia min val not set from server", CardioUtils.isDiaValueSet(diaStoleMin));
		
		double diaStoleMax = jsonObject.optInt("diastoleTargetMax", -1);
		if (diaStoleMax == -1){
			diaStoleMax = settings.getMaxDiaValue();
		}
		Assert.assertTrue("Cardio dia max val not set from server", CardioUtils.isDiaValueSet(diaStoleMax));
		
		Assert.assertTrue("Cardio wrong values mindiastol is not greater then maxdiastole", diaStoleMax > diaStoleMin);
				
		// A missing or JSON-null arrhythmic stays 0, and type likewise stays -1.
		int isArrythmic = 0;
		if (jsonObject.has("arrhythmic") && !jsonObject.isNull("arrhythmic")) {
			isArrythmic = jsonObject.getInt("arrhythmic");
		}

		int cardioType = -1;
		if (jsonObject.has("type") && !jsonObject.isNull("type")) {
			cardioType = jsonObject.getInt("type");
		}
		
		double pulse = -1;
		double pulseMin = -1;
		double pulseMax = -1;
		// With no pulse key all three pulse values stay -1. With one, the bounds are always filled
		// from the server or the settings, even when the pulse fails isPulseSet and stays -1.
		if (jsonObject.has("pulse") && !jsonObject.isNull("pulse")) {
			double tempPulse = jsonObject.getInt("pulse");
			if (CardioUtils.isPulseSet(tempPulse)) {
				pulse = tempPulse;
			}
			
			double tempPulseMin = jsonObject.optInt("pulseTargetMin", -1);
			if (CardioUtils.isPulseSet(tempPulseMin)){
				pulseMin = tempPulseMin;
			} else {
				pulseMin = settings.getMinPulseValue();
			}
			
			double tempPulseMax = jsonObject.optInt("pulseTargetMax", -1);
			if (CardioUtils.isPulseSet(tempPulseMax)){
				pulseMax = tempPulseMax;
			}else {
				pulseMax = settings.getMaxPulseValue();
			}

		}

		CardioData cardioData = new CardioData(systole, diastole, pulse, isArrythmic, cardioType, systoleMin, systoleMax, diaStoleMin, diaStoleMax, pulseMin, pulseMax);

		return cardioData;

	}

}
