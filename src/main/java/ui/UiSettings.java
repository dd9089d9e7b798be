/*
 * A RelativeLayout with no behaviour beyond its Context constructor.
 */
package ui;

import android.content.Context;
import android.widget.RelativeLayout;

public class UiSettings extends RelativeLayout {

	public UiSettings(Context ctx) {
		super(ctx);
	}
}
