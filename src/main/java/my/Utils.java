/*
 * Caches a size limit of 1.5 times the screen's shorter side in pixels, capped at 2000, computed
 * on first use.
 */
package my;

import android.content.Context;

public class Utils {
    public static Integer MAX = null;

    public static void init(Context context) {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // For example, 720 by 1280 gives 1080, while 1440 by 2560 gives 2160, which is capped to
        // 2000.
        MAX = (int) (1.5f * Math.min(w, h));
        if (MAX > 2000) {
            MAX = 2000;
        }
    }

    public static Integer MAX(final Context c) {
        if (MAX == null)
            init(c);
        return MAX;
    }

}
