/*
 * A RecyclerView whose touch handling can be switched off for every instance at once through the
 * static IS_LOCKED_SWITCH flag.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.twotoasters.android.support.v7.widget.RecyclerView;

public class MyRecicledView extends RecyclerView {

    public static boolean IS_LOCKED_SWITCH = false;

    public MyRecicledView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Constructing any instance unlocks touch for all instances, since the flag is static.
        IS_LOCKED_SWITCH = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!IS_LOCKED_SWITCH) {
            return super.onInterceptTouchEvent(ev);
        }
        // When locked, events are neither intercepted nor consumed, so they stay with child views
        // or parents.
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
