package com.melrato.vitadock.sync.mapper;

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

	CarboDataJsonMapper mCarboDataJsonMapper;
	CardioDataJsonMapper mCardioDataJsonMapper;
	GlucoDataJsonMapper mGlucoDataJsonMapper;
	InsulinDataJsonMapper mInsulinDataJsonMapper;
	TargetDataJsonMapper mTargetDataJsonMapper;
	ThermoDataJsonMapper mThermoDataJsonMapper;
	TrackerDataJsonMapper mTrackerDataJsonMapper;
	ProfileData mProfileData;
	SettingsTarget mSettingsTarget;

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

	public static String getJSONArrayName(int type) {
		// Server collection name per event type; type 6 and unknown types give null.
		String jsonArrayName = null;
		switch (type) {
		case 0:
			jsonArrayName = "glucodockglucoses";
			break;
		case 1:
			jsonArrayName = "glucodockinsulins";
			break;
		case 2:
			jsonArrayName = "glucodockmeals";
			break;
		case 3:
			jsonArrayName = "targetscales";
			break;
		case 4:
			jsonArrayName = "cardiodocks";
			break;
		case 5:
			jsonArrayName = "thermodocks";
			break;

		case 7:
			jsonArrayName = "tracker/stats";
			break;
		}

		return jsonArrayName;

	}

	/**
	 * Unknown types, including 6, give null here, in getJSON and in getEvent.
	 */
	public JSONArray getJSONArray(int type, List<EventData> events) throws JSONException {
		JSONArray tmp = null;
		switch (type) {
		case 0:
			tmp = mGlucoDataJsonMapper.getJSONArray(type, events);
			break;
		case 1:
			tmp = mInsulinDataJsonMapper.getJSONArray(type, events);
			break;
		case 2:
			tmp = mCarboDataJsonMapper.getJSONArray(type, events);
			break;
		case 3:
			tmp = mTargetDataJsonMapper.getJSONArray(type, events);
			break;
		case 4:
			tmp = mCardioDataJsonMapper.getJSONArray(type, events);
			break;
		case 5:
			tmp = mThermoDataJsonMapper.getJSONArray(type, events);
			break;
		case 7:
			tmp = mTrackerDataJsonMapper.getJSONArray(type, events);
			break;

		}
		return tmp;
	}

	public JSONObject getJSON(EventData eventData) throws JSONException {
		JSONObject tmp = null;
		switch (eventData.getType()) {
		case 0:
			tmp = mGlucoDataJsonMapper.getJSON(eventData);
			break;
		case 1:
			tmp = mInsulinDataJsonMapper.getJSON(eventData);
			break;
		case 2:
			tmp = mCarboDataJsonMapper.getJSON(eventData);
			break;
		case 3:
			tmp = mTargetDataJsonMapper.getJSON(eventData);
			break;
		case 4:
			tmp = mCardioDataJsonMapper.getJSON(eventData);
			break;
		case 5:
			tmp = mThermoDataJsonMapper.getJSON(eventData);
			break;
		case 7:
			tmp = mTrackerDataJsonMapper.getJSON(eventData);
			break;

		}
		return tmp;
	}

	/**
	 * Every element must be a JSONObject, or the cast fails; entries keep the array's order, and
	 * an unknown type adds null entries.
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

	public EventDataServer getEvent(int type, JSONObject jsonObject) throws JSONException {
		EventDataServer tmp = null;
		switch (type) {
		case 0:
			tmp = mGlucoDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 1:
			tmp = mInsulinDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 2:
			tmp = mCarboDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 3:
			tmp = mTargetDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 4:
			tmp = mCardioDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 5:
			tmp = mThermoDataJsonMapper.getEvent(type, jsonObject);
			break;
		case 7:
			tmp = mTrackerDataJsonMapper.getEvent(type, jsonObject);
			break;
		}
		return tmp;
	}
}
