/*
 * Static shortcuts that read strings, colors, dimensions, booleans and display metrics from the
 * application's Resources through ReaderApplication.Self(), so callers need no Context. Each call
 * reads the current Resources, and only drawables are memoized, in map_drawable.
 */
package ru.ixviria.main;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.HashMap;

public class Q {
        /**
         * Holds each drawable once per resource id. Every caller asking for the same id shares the
         * same Drawable instance.
         */
        static HashMap<Integer, Drawable> map_drawable = new HashMap<Integer, Drawable>();

	public static Resources getResources() {

		return ReaderApplication.Self().getResources();
	}

	public static String getStr(int id) {
		return ReaderApplication.Self().getResources().getString(id);
	}

	public static int getColor(int id) {
		return ReaderApplication.Self().getResources().getColor(id);
	}
	public static Drawable getDrawable(int id) {
	    Drawable result;
	    // On a miss it stores the loaded drawable and recurses once, and that call takes the
	    // cached branch.
	    if (map_drawable.containsKey(id)) {
	        result = map_drawable.get(id);
	    } else {
	        map_drawable.put(id, ReaderApplication.Self().getResources().getDrawable(id));
	        result = getDrawable(id);
	    }
	    
		return result;
	}

	public static float getDim(int id) {
		return ReaderApplication.Self().getResources().getDimension(id);
	}

	public static int getInt(int id) {
		return ReaderApplication.Self().getResources().getInteger(id);
	}
        public static float getScale() {
            return ReaderApplication.Self().getResources().getDisplayMetrics().scaledDensity;
        }
        public static float getDensity() {
            return ReaderApplication.Self().getResources().getDisplayMetrics().density;
        }
        public static int getDisplayW() {
            return ReaderApplication.Self().getResources().getDisplayMetrics().widthPixels;
            
        }
        public static int getScreenSize () {
            // Masks screenLayout down to one of the Configuration.SCREENLAYOUT_SIZE_* buckets.
            return getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
        public static int getDisplayH() {
            return ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels ;
        }
        /**
         * Returns the smaller of the two pixel dimensions, so the value is the same in portrait
         * and landscape.
         */
        public static float getW() {
            int w = ReaderApplication.Self().getResources().getDisplayMetrics().widthPixels;
            if (w > ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels) {
                w = ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels;
            }
            return w;
        }
        /**
         * Converts dp to px: 16 at density 2.0 gives 32.0.
         */
        public static float  getRealSize(int size) {
            return size * getDensity();
        }
        public static float  getRealSize(float size) {
            return size * getDensity();
        }
        /**
         * Scales by density over scaledDensity, which undoes the user's font scale: at density 2.0
         * and scaledDensity 2.6, 13 gives 10.0.
         */
        public static float  getRealTextSize(float size) {
            return size * getDensity() / getScale();
        }
        /**
         * Returns the larger of the two pixel dimensions whatever the orientation, as a double.
         */
        public static double getH() {
            int h = ReaderApplication.Self().getResources().getDisplayMetrics().widthPixels;
            if (h < ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels) {
                h = ReaderApplication.Self().getResources().getDisplayMetrics().heightPixels;
            }
            return h;
        }
	public static boolean getBool(int id) {
		return ReaderApplication.Self().getResources().getBoolean(id);

	}

	public static boolean is480() {
		return getBool(R.bool.is_sw480);
	}

	public static boolean is600() {
		return getBool(R.bool.is_sw600);
	}

	public static boolean is720() {
		return getBool(R.bool.is_sw720);
	}

    public static DisplayMetrics getDisplayMetrics() {
        return ReaderApplication.Self().getResources().getDisplayMetrics();
    }
}
