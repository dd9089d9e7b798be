/*
 * Keeps the full text apart from what is shown and cuts it lazily. A new text, line limit or size
 * only marks the cut stale, and the next onDraw runs cut, which measures with StaticLayout and
 * shows a shortened copy through setText. is_cutting marks that setText as the view's own, so the
 * shortened copy never replaces full_text.
 */
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that cuts its text to maxLines, ending the last line with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	static final String ELLIPSIS = "\u2026";

	// No initializers: TextView's constructor already calls the overrides below.
	CharSequence full_text;
	boolean is_stale;
	boolean is_cutting;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		is_stale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!is_cutting) {
			full_text = text;
			is_stale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		is_stale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (is_stale)
			cut();
		super.onDraw(canvas);
	}

	void cut() {
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int max = getMaxLines();
		// Before layout there is no width, so the cut waits and stays stale for the next draw.
		if (width <= 0 || full_text == null)
			return;
		is_stale = false;
		CharSequence result = full_text;
		if (max > 0 && lines(full_text, width) > max) {
			int end = new StaticLayout(full_text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineEnd(max - 1);
			do {
				result = TextUtils.concat(TextUtils.substring(full_text, 0, end).trim(), ELLIPSIS);
				end--;
			} while (end > 0 && lines(result, width) > max);
		}
		// An equal text skips setText, which avoids a new layout and redraw.
		if (!result.toString().equals(getText().toString())) {
			is_cutting = true;
			setText(result);
			is_cutting = false;
		}
	}

	int lines(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), false).getLineCount();
	}
}
