package ru.ixviria.display;

/**
 * Window facts a host gives the library views.
 */
public class DisplayInfo {

	/**
	 * Height in px covering the bottom of the window; above 0, image overlays fade near the bottom.
	 */
	public static Integer WINDOW_BOTTOM = 0;
}
