package ru.ixviria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The article list.
 */
public class MyGridView extends ListView {

	/**
	 * Static, so one flag locks every instance. While true (a paralax image is being dragged
	 * sideways), touches are neither intercepted nor consumed.
	 */
	public static boolean IS_LOCKED_SWITCH = false;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!IS_LOCKED_SWITCH) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!IS_LOCKED_SWITCH) {
			return super.onTouchEvent(ev);
		}
		return false;
	}
}
