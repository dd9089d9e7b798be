package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import dordanex.Vova;

/**
 * Plays a Movie in a loop, cropped or fitted to the view and centred. The tag holds the url a
 * loader is fetching for it, "" once cleared.
 */
public class VovaGifView extends View {

	public interface ISetMovie {
		public void post(Movie movie);
	}

	Movie movie;
	boolean is_crop = true;
	long start = 0;
	ArrayList<ISetMovie> callbacks = new ArrayList<ISetMovie>();

	public VovaGifView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public VovaGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void Set(Movie aMovie, boolean isCrop) {
		movie = aMovie;
		is_crop = isCrop;
		start = 0;
		invalidate();
		for (ISetMovie callback : callbacks) {
			callback.post(aMovie);
		}
	}

	public void Clear() {
		movie = null;
		setTag("");
		invalidate();
	}

	/** Whether the loader fades the view in when a movie arrives. */
	public boolean isAnimating() {
		return Vova.IS_ANIM_IMAGEVIEW;
	}

	public void addCallback(ISetMovie callback) {
		callbacks.add(callback);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		float kw = getWidth() / (float) movie.width();
		float kh = getHeight() / (float) movie.height();
		float k = is_crop ? Math.max(kw, kh) : Math.min(kw, kh);
		canvas.save();
		canvas.translate((getWidth() - movie.width() * k) / 2, (getHeight() - movie.height() * k) / 2);
		canvas.scale(k, k);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidate();
		}
	}
}
