/*
 * Makes the image view square by passing the width spec in place of the height spec when
 * measuring, so its height equals its width.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Square VovaImageView: its height follows its width.
 */
public class VovaImageViewQuad extends VovaImageView {

	public VovaImageViewQuad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
