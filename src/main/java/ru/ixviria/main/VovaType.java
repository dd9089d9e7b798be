package ru.ixviria.main;

import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the font files in assets/fonts, each loaded once.
 */
public class VovaType {

	static HashMap<String, Typeface> map = new HashMap<String, Typeface>();

	/**
	 * A font that cannot be loaded gives the default typeface.
	 */
	public static synchronized Typeface Get(String file) {
		Typeface t = map.get(file);
		if (t == null) {
			try {
				t = Typeface.createFromAsset(ReaderApplication.Self().getAssets(), "fonts/" + file);
			} catch (Exception e) {
				e.printStackTrace();
				t = Typeface.DEFAULT;
			}
			map.put(file, t);
		}
		return t;
	}
}
