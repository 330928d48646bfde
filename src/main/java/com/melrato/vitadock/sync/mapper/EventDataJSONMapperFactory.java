/*
 * Routes each measurement type to its own mapper, so one object serializes and parses events of
 * every type. The constructor builds one mapper per type and passes the profile and target
 * settings only to the target mapper. Each method switches on a CommonConstants type to pick the
 * mapper or, in getJSONArrayName, the server collection name. A type outside the seven handled
 * cases yields null rather than an exception.
 */
package com.melrato.vitadock.sync.mapper;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.EventData;
import com.melrato.vitadock.models.ProfileData;
import com.melrato.vitadock.models.SettingsTarget;
import com.melrato.vitadock.sync.model.EventDataServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a helper factory that bundles all the mappers to json, to be able to deploy the correct method according to measurement 
 */
public class EventDataJSONMapperFactory {

	/**
	 * One mapper per type, created once in the constructor and reused for every call.
	 */
	CarboDataJsonMapper mCarboDataJsonMapper;
	CardioDataJsonMapper mCardioDataJsonMapper;
	GlucoDataJsonMapper mGlucoDataJsonMapper;
	InsulinDataJsonMapper mInsulinDataJsonMapper;
	TargetDataJsonMapper mTargetDataJsonMapper;
	ThermoDataJsonMapper mThermoDataJsonMapper;
	TrackerDataJsonMapper mTrackerDataJsonMapper;
	ProfileData mProfileData;
	SettingsTarget mSettingsTarget;

	/**
	 * profileData and settingsTarget are stored and also handed to the target mapper. Neither is
	 * checked for null here.
	 */
	public EventDataJSONMapperFactory(ProfileData profileData, SettingsTarget settingsTarget) {
		this.mProfileData = profileData;
		this.mSettingsTarget = settingsTarget;

		mCarboDataJsonMapper = new CarboDataJsonMapper();
		mCardioDataJsonMapper = new CardioDataJsonMapper();
		mGlucoDataJsonMapper = new GlucoDataJsonMapper();
		mInsulinDataJsonMapper = new InsulinDataJsonMapper();
		mTargetDataJsonMapper = new TargetDataJsonMapper(profileData,settingsTarget);
		mThermoDataJsonMapper = new ThermoDataJsonMapper();
		mTrackerDataJsonMapper = new TrackerDataJsonMapper();

	}

	/**
	 * Static, so it needs no instance. For example, TYPE_CARDIO gives "cardiodocks" and
	 * TYPE_TRACKER gives "tracker/stats", the only name containing a slash.
	 */
	public static String getJSONArrayName(int type) {
		String jsonArrayName = null;
		switch (type) {
		case CommonConstants.TYPE_GLUCO:
			jsonArrayName = "glucodockglucoses";
			break;
		case CommonConstants.TYPE_INSULIN:
			jsonArrayName = "glucodockinsulins";
			break;
		case CommonConstants.TYPE_CARBO:
			jsonArrayName = "glucodockmeals";
			break;
		case CommonConstants.TYPE_TARGET:
			jsonArrayName = "targetscales";
			break;
		case CommonConstants.TYPE_CARDIO:
			jsonArrayName = "cardiodocks";
			break;
		case CommonConstants.TYPE_THERMO:
			jsonArrayName = "thermodocks";
			break;

		case CommonConstants.TYPE_TRACKER:
			jsonArrayName = "tracker/stats";
			break;
		}

		return jsonArrayName;

	}

	/**
	 * The type argument alone picks the mapper; the events' own types are not checked here.
	 */
	public JSONArray getJSONArray(int type, List<EventData> events) throws JSONException {
		JSONArray tmp = null;
		switch (type) {
		case CommonConstants.TYPE_GLUCO:
			tmp = mGlucoDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_INSULIN:
			tmp = mInsulinDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_CARBO:
			tmp = mCarboDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_TARGET:
			tmp = mTargetDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_CARDIO:
			tmp = mCardioDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_THERMO:
			tmp = mThermoDataJsonMapper.getJSONArray(type, events);
			break;
		case CommonConstants.TYPE_TRACKER:
			tmp = mTrackerDataJsonMapper.getJSONArray(type, events);
			break;

		}
		return tmp;
	}

	/**
	 * Unlike getJSONArray and getEvent, this reads the type from the event itself.
	 */
	public JSONObject getJSON(EventData eventData) throws JSONException {
		JSONObject tmp = null;
		switch (eventData.getType()) {
		case CommonConstants.TYPE_GLUCO:
			tmp = mGlucoDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_INSULIN:
			tmp = mInsulinDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_CARBO:
			tmp = mCarboDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_TARGET:
			tmp = mTargetDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_CARDIO:
			tmp = mCardioDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_THERMO:
			tmp = mThermoDataJsonMapper.getJSON(eventData);
			break;
		case CommonConstants.TYPE_TRACKER:
			tmp = mTrackerDataJsonMapper.getJSON(eventData);
			break;

		}
		return tmp;
	}

	/**
	 * Capacity is preset to the array length, and each element is cast to JSONObject, so a
	 * non-object element throws ClassCastException. Three objects yield three EventDataServer in
	 * order, and for an unhandled type every entry is null.
	 */
	public List<EventDataServer> getEvents(int type, JSONArray jsonArray) throws JSONException {
		int sz = jsonArray.length();
		List<EventDataServer> res = new ArrayList<EventDataServer>(sz);
		for (int i = 0; i < sz; i++) {
			EventDataServer acc = getEvent(type, (JSONObject) jsonArray.get(i));
			res.add(acc);
		}
		return res;
	}

	/**
	 * Delegates parsing of one object to that type's mapper, passing the type through unchanged.
	 */
	public EventDataServer getEvent(int type, JSONObject jsonObject) throws JSONException {
		EventDataServer tmp = null;
		switch (type) {
		case CommonConstants.TYPE_GLUCO:
			tmp = mGlucoDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_INSULIN:
			tmp = mInsulinDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_CARBO:
			tmp = mCarboDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_TARGET:
			tmp = mTargetDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_CARDIO:
			tmp = mCardioDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_THERMO:
			tmp = mThermoDataJsonMapper.getEvent(type, jsonObject);
			break;
		case CommonConstants.TYPE_TRACKER:
			tmp = mTrackerDataJsonMapper.getEvent(type, jsonObject);
			break;
		}
		return tmp;
	}
}
