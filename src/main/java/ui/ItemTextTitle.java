/*
 * A centred, upper-cased grey section heading on a TitleDrawable background, with its minimum
 * height and text size scaled through Q helpers.
 */
package ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import drawables.TitleDrawable;

import ru.belrolia.reader3.common.Loader;
import ru.ixviria.main.Q;

public class ItemTextTitle extends TextView {

	public ItemTextTitle(Context ctx, String title) {
		super(ctx);
		setGravity(Gravity.CENTER);

		setMinimumHeight((int) Q.getRealSize(25));
		// title must not be null; upper-casing follows the default locale.
		setText(title.toUpperCase());
		setTextSize(Q.getRealTextSize(17.0F));
		setTextColor(0xff808080);
		setTypeface(Loader.GetTypeface());
		setBackgroundDrawable(new TitleDrawable());
	}
}
