package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture fitted to the view that zooms by pinch (and by zoomMaxAnim on double tap) up to MAX
 * times and pans while zoomed. Taps reach the click listener. While zoomed or pinched it keeps
 * the touches from its parents.
 */
public class PhotoViewImageZoomable extends ImageView
{
	static final float MAX = 3f;
	public boolean is_scaling, is_movingY;
	float scale = 1f;
	Matrix zoom = new Matrix();
	ScaleGestureDetector scaler;
	GestureDetector taps;

	public PhotoViewImageZoomable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector d)
			{
				zoomTo(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				return !is_scaling && performClick();
			}

			// The second tap of a double tap is a click too; the viewer tells the two apart.
			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy)
			{
				if(scale <= 1f || is_scaling)
					return false;
				is_movingY = true;
				zoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		int action = ev.getActionMasked();
		if((action == MotionEvent.ACTION_DOWN && scale > 1f) || action == MotionEvent.ACTION_POINTER_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		if(action == MotionEvent.ACTION_POINTER_DOWN)
			is_scaling = true;
		scaler.onTouchEvent(ev);
		taps.onTouchEvent(ev);
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			is_scaling = is_movingY = false;
		return true;
	}

	public float getScale()
	{
		return scale;
	}

	public void zoomMin()
	{
		zoomTo(1f, 0, 0);
	}

	public void zoomMaxAnim(float x, float y)
	{
		animateTo(MAX, x, y);
	}

	public void zoomMinAnim(float x, float y)
	{
		animateTo(1f, x, y);
	}

	void animateTo(final float target, final float x, final float y)
	{
		final float from = scale;
		final long start = SystemClock.uptimeMillis();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				float t = (SystemClock.uptimeMillis() - start) / 200f;
				zoomTo(t < 1f ? from + (target - from) * t : target, x, y);
				if(t < 1f)
					postDelayed(this, 16);
			}
		});
	}

	/**
	 * Scales around (x, y) to s, kept within 1..MAX; at 1 the picture is fitted again exactly.
	 */
	void zoomTo(float s, float x, float y)
	{
		s = Math.max(1f, Math.min(MAX, s));
		if(s == 1f)
			zoom.reset();
		else
			zoom.postScale(s / scale, s / scale, x, y);
		scale = s;
		apply();
	}

	/**
	 * Shows the picture fitted and centred, then zoomed; a zoomed picture is kept covering the
	 * view where it is larger than the view and centred where it is smaller.
	 */
	void apply()
	{
		Drawable d = getDrawable();
		if(d == null || getWidth() == 0)
			return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(r), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(zoom);
		m.mapRect(r);
		float dx = r.width() <= getWidth() ? getWidth() / 2f - r.centerX() : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
		float dy = r.height() <= getHeight() ? getHeight() / 2f - r.centerY() : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
		zoom.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		zoomMin();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		zoomMin();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}
}
