package ru.belrolia.reader3.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Sorts touches into flings left and right, single taps, moves and a second pointer going down,
 * and hands each to the listener, whose answer becomes the result of onTouchEvent.
 */
public class SwipeDetector
{
	public enum GestureType {SWIPE_LEFT, SWIPE_RIGHT, SINGLETAP, MOVE, POINTER_DOWN}

	public interface OnSwipeListener
	{
		boolean onGesture(GestureType type, float dx, float dy);
	}

	OnSwipeListener listener;
	GestureDetector detector;

	public SwipeDetector(OnSwipeListener aListener)
	{
		listener = aListener;
		detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				return listener.onGesture(GestureType.MOVE, dx, dy);
			}

			// Only a mainly horizontal fling counts; a finger moving left gives SWIPE_LEFT.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy)
			{
				if(Math.abs(vx) <= Math.abs(vy))
					return false;
				return listener.onGesture(vx < 0 ? GestureType.SWIPE_LEFT : GestureType.SWIPE_RIGHT, vx, vy);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				return listener.onGesture(GestureType.SINGLETAP, e.getX(), e.getY());
			}
		});
		detector.setIsLongpressEnabled(false);
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean result = detector.onTouchEvent(ev);
		if(ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
			result = listener.onGesture(GestureType.POINTER_DOWN, 0, 0);
		return result;
	}
}
