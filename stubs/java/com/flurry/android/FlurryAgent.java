// Stand-in for the Flurry Analytics library (com.flurry.android): records events here instead of sending them.
package com.flurry.android;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	/** Every logged event in order: name and its parameters (null when logged without). */
	public static final List<Map.Entry<String, Map<String, String>>> EVENTS =
			Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, String>>>());

	public static void setReportLocation(boolean report) {
		Log.i("FlurryAgent", "reportLocation " + report);
	}

	public static void logEvent(String name) {
		logEvent(name, null);
	}

	public static void logEvent(String name, Map<String, String> params) {
		EVENTS.add(new AbstractMap.SimpleEntry<String, Map<String, String>>(name, params));
		Log.i("FlurryAgent", name + " " + params);
	}
}
