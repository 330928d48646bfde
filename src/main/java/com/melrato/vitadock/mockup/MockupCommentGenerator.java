package com.melrato.vitadock.mockup;

import com.melrato.vitadock.datautils.CommonConstants;
import com.melrato.vitadock.models.CommentData;

/**
 * Random comments for mock events, filled like the app fills them: glucose and weight events get
 * activity, meal time, mood and text, blood pressure and temperature events everything but the meal
 * time, and the other types an empty comment. Each field is left unset (-1 or null) now and then.
 */
public class MockupCommentGenerator {

	private static final String[] TEXTS = {"After a walk", "Felt tired", "Late dinner", "Before work", "Checked twice"};

	/**
	 * Types other than glucose, target, cardio and thermo fall to default and get a CommentData
	 * with nothing set.
	 */
	public static CommentData generateComment(int eventType) {
		CommentData cd = new CommentData();
		switch (eventType) {
		case CommonConstants.TYPE_GLUCO:
		case CommonConstants.TYPE_TARGET:
			// food time codes 0 and 1
			cd.setFoodTime(MockupUtil.generateRadnomIntFromRange(-1, 2));
			// fall through
		case CommonConstants.TYPE_CARDIO:
		case CommonConstants.TYPE_THERMO:
			// activity codes 0 to 3, mood codes 0 to 2
			cd.setActivity(MockupUtil.generateRadnomIntFromRange(-1, 4));
			cd.setMood(MockupUtil.generateRadnomIntFromRange(-1, 3));
			// -1 leaves the text null; every other value is used as an index into TEXTS.
			int textIdx = MockupUtil.generateRadnomIntFromRange(-1, TEXTS.length);
			cd.setText(textIdx == -1 ? null : TEXTS[textIdx]);
			break;
		default:
			break;
		}
		return cd;
	}
}
