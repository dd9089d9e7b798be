/*
 * Draws a horizontal strip of bars in which bars 0 through the current index use the checked
 * drawable and the rest use the unchecked one. The setters only clamp and store the count and
 * index. onMeasure sizes the strip from the count and the checked drawable's intrinsic size, and
 * onDraw walks the same geometry. Neighbouring bars overlap by one pixel, so measure and draw must
 * keep the same width formula.
 */
package ru.belrolia.reader3.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ua.com.belrolia.R;

public class QuizProgressBar extends View {

	/**
	 * Shared by draw passes; onDraw resets it to the first bar and shifts it right once per bar.
	 */
	final Rect rect = new Rect();

	// count of bars
	private int mLength = 0;
	// current bar index
	private int mCurrent = -1;

	private final Drawable mCheckedBar;
	private final Drawable mUncheckedBar;
	// bar width and height
	private final int mBarWidth;
	private final int mBarHeight;

	// constructor
	public QuizProgressBar(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);

		mCheckedBar = getContext().getResources().getDrawable(R.drawable.quiz_progress_check);
		mUncheckedBar = getContext().getResources().getDrawable(R.drawable.quiz_progress_uncheck);

		// Both drawables are laid out at the checked drawable's intrinsic size.
		mBarWidth = mCheckedBar.getIntrinsicWidth();
		mBarHeight = mCheckedBar.getIntrinsicHeight();
	}

	// set current bar
	public void setCurrent(int aCurrent) {
		mCurrent = aCurrent;

		// The result lies in -1 to mLength-1, and -1 leaves every bar unchecked; with length 0 any
		// input ends at -1.
		if (mCurrent >= mLength)
			mCurrent = mLength - 1;
		if (mCurrent < 0)
			mCurrent = -1;
	}

	// set count of bars
	public void setLength(int aLength) {
		mLength = aLength;

		if (mLength < 0) {
			mLength = 0;
			mCurrent = -1;
		}
		if (mCurrent >= mLength)
			mCurrent = mLength - 1;
	}

	@Override
	protected void onMeasure(int aWidthMeasureSpec, int aHeightMeasureSpec) {
		int w;
		int h;

		// calculate desired dimensions
		if (mLength <= 0) {
			w = 0;
			h = 0;
		} else {
			// Bars share their edge pixel, so 5 bars 10 px wide give 5*9+1 = 46 px, not 50. An
			// intrinsic size of -1 would make this negative, hence the clamps to 1.
			w = mLength * (mBarWidth - 1) + 1;
			h = mBarHeight;

			if (w <= 0) w = 1;
			if (h <= 0) h = 1;
		}

		// take padding
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();

		w += pleft + pright;
		h += ptop + pbottom;

		// minimum test
		w = Math.max(w, getSuggestedMinimumWidth());
		h = Math.max(h, getSuggestedMinimumHeight());

		// reduce specified dimensions with maximal values
		int widthSize = resolveSize(w, aWidthMeasureSpec);
		int heightSize = resolveSize(h, aHeightMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);

		rect.left = getPaddingLeft();
		rect.right = getPaddingLeft() + mBarWidth;
		rect.top = getPaddingTop();
		rect.bottom = getPaddingTop() + mBarHeight;

		for (int i = 0; i < mLength; i++) {
			if (i != 0)
				rect.offset(mBarWidth - 1, 0);

			// Indices 0..mCurrent are checked, so mCurrent 2 fills three bars.
			if (i <= mCurrent) {
				mCheckedBar.setBounds(rect);
				mCheckedBar.draw(aCanvas);
			} else {
				mUncheckedBar.setBounds(rect);
				mUncheckedBar.draw(aCanvas);
			}
		}
	}


}
