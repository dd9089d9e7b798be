// Stand-in for the Adcamp ads SDK (ru.adcamp.ads): no ad service, initialize only logs.
package ru.adcamp.ads;

import android.content.Context;
import android.util.Log;

public class AdsManager {
	private static final AdsManager instance = new AdsManager();

	public static AdsManager getInstance() {
		return instance;
	}

	public void initialize(Context context, String appId, String secret, boolean testMode, int logLevel) {
		Log.i("AdsManager", "initialize " + appId);
	}
}
