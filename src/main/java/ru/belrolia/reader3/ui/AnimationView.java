package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Banner picture: a Bitmap as an ImageView shows it, or a Movie (GIF) played in a loop, fitted
 * and centred.
 */
public class AnimationView extends ImageView {

	private Movie mMovie;
	private long mStart;

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void Set(Bitmap aBitmap) {
		mMovie = null;
		setImageBitmap(aBitmap);
	}

	public void Set(Movie aMovie) {
		mMovie = aMovie;
		mStart = SystemClock.uptimeMillis();
		setImageDrawable(null);
		// A Movie is drawn by software only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		final float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		final int duration = mMovie.duration();
		mMovie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStart) % duration) : 0);
		mMovie.draw(canvas, 0, 0);
		invalidate();
	}
}
