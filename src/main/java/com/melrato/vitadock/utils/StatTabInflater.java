package com.melrato.vitadock.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.InflateException;

import com.melrato.vitadock.ui.widgets.tabs.ImageTabButton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Builds the tab buttons of a stats screen from an XML resource (res/xml) of the form
 * <pre>
 * &lt;tabs xmlns:android="http://schemas.android.com/apk/res/android"&gt;
 *     &lt;tab android:id="@+id/pressure_btn" android:src="@drawable/stats_tab_button_pressure" /&gt;
 *     ...
 * &lt;/tabs&gt;
 * </pre>
 * Each tab element gives one {@link ImageTabButton} with the element's attributes, as if it were a
 * view of a layout. The n-th tab selects the n-th chart of the screen's TabsLayout.
 */
public class StatTabInflater {

	private static final String TAB_TAG = "tab";

	private final Context mContext;

	public StatTabInflater(Context aContext) {
		mContext = aContext;
	}

	/**
	 * @param aXmlResId the tabs XML resource
	 * @return the tab buttons in document order
	 */
	public ArrayList<ImageTabButton> inflate(int aXmlResId) {
		ArrayList<ImageTabButton> tabs = new ArrayList<ImageTabButton>();
		XmlResourceParser parser = mContext.getResources().getXml(aXmlResId);
		try {
			// Starts from the parser's current event and steps with next() until the document
			// ends.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// All other elements, including the root, are skipped.
				if (event == XmlPullParser.START_TAG && TAB_TAG.equals(parser.getName())) {
					// The attribute set reflects the element the parser is on, so each button is
					// built before the parser moves on.
					tabs.add(new ImageTabButton(mContext, Xml.asAttributeSet(parser)));
				}
			}
		} catch (XmlPullParserException e) {
			// Parse errors become unchecked InflateExceptions that carry the position in the XML.
			throw new InflateException(parser.getPositionDescription(), e);
		} catch (IOException e) {
			throw new InflateException(parser.getPositionDescription(), e);
		} finally {
			// Closes the parser on success and on error alike.
			parser.close();
		}
		return tabs;
	}
}
