/*
 * Measures the height a TextView's current text needs at a given width: lays it out in a
 * StaticLayout, then adds vertical padding.
 */
package dordanex;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

public class Txt {

    public static int getH(TextView aTextView, int aWidth){
        // Extra spacing of 0 and no font padding are used, whatever the view itself sets.
        StaticLayout sl = new StaticLayout(aTextView.getText(), aTextView.getPaint(), aWidth - aTextView.getPaddingLeft() - aTextView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, aTextView.getLineSpacingMultiplier(), 0.0f, false);
        return sl.getHeight() + aTextView.getPaddingBottom() + aTextView.getPaddingTop();
    }
}
