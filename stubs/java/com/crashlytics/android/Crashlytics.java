// Stand-in for the Crashlytics library (com.crashlytics.android): only the members this app calls.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
	public static void start(Context context) {
		Log.i("Crashlytics", "start " + context.getPackageName());
	}
}
