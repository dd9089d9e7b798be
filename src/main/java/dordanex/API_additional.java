/*
 * Builds a system UI visibility listener that shows the media controller from an API8 getter when
 * all bars become visible (flag value 0), and hides it when the hide-navigation flag is set.
 */
package dordanex;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;

import dordanex.ThreadTransanction.BAssert;

public class API_additional {
    
    @SuppressLint("NewApi")
    public static OnSystemUiVisibilityChangeListener getSU(
	final API8.IMediaControllerGetter method) {

	final API8.IMediaControllerGetter getter = method;
	OnSystemUiVisibilityChangeListener ui = new OnSystemUiVisibilityChangeListener() {

	    @Override
	    public void onSystemUiVisibilityChange(int visibility) {
		BAssert.log("onSystemUiVisibilityChange " + visibility);
		if (visibility == 0) {
		    if (getter != null && getter.Get() != null)
			getter.Get().show();
		}

		// The test is equality, not a bit test, so a visibility combining hide-navigation with
		// other flags changes neither show nor hide.
		if (visibility == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
		    if (getter != null && getter.Get() != null)
			getter.Get().hide();
		}
	    }

	};

	return ui;
    }

}
