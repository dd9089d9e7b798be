package ru.ixviria.main;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

/** Debug message: logged, and shown as a toast in a debuggable build. */
public class T {
	public static void show(String aText) {
		Log.d("T", aText);
		if ((ReaderApplication.Self().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			Toast.makeText(ReaderApplication.Self(), aText, Toast.LENGTH_SHORT).show();
	}
}
