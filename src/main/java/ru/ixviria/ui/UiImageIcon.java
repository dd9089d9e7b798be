package ru.ixviria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon of the image overlay.
 */
public class UiImageIcon extends ImageView {

	public UiImageIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Dims the icon and stops it taking clicks.
	 */
	public void setDisabled() {
		setEnabled(false);
		setAlpha(0.3f);
	}
}
