// Stand-in for Google Tag Manager (com.google.android.gms.tagmanager): records pushed events instead of sending them.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataLayer {
	/** Every pushed event in order: name and its key/value map. */
	public final List<Map.Entry<String, Map<String, Object>>> events =
			Collections.synchronizedList(new ArrayList<Map.Entry<String, Map<String, Object>>>());

	public void pushEvent(String name, Map<String, Object> update) {
		events.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(name, update));
		Log.i("DataLayer", name + " " + update);
	}
}
