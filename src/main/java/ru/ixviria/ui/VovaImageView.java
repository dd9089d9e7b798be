package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import dordanex.Vova;
import ru.ixviria.main.VovaCanvas;

/**
 * Draws its bitmap itself, cropped or fitted to the view; while empty, the placeholder on
 * COLOR_PLACEHOLDER. The tag holds the url a loader is fetching for it, "" once cleared.
 */
public class VovaImageView extends RelativeLayout {

	public interface ISetImage {
		public void post(Bitmap bitmap);
	}

	public Bitmap bitmap;
	public boolean is_filter = false;
	public boolean is_filter_placeholder = false;
	Boolean is_crop = true;
	ArrayList<ISetImage> callbacks = new ArrayList<ISetImage>();

	public VovaImageView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public VovaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void Set(Bitmap bmp, Boolean isCrop) {
		bitmap = bmp;
		is_crop = isCrop;
		invalidate();
		for (ISetImage callback : callbacks) {
			callback.post(bmp);
		}
	}

	public void Clear() {
		bitmap = null;
		setTag("");
		invalidate();
	}

	/** Called on the loading thread before Set. */
	public void onAsyncSet(Bitmap bmp) {
		bmp.prepareToDraw();
	}

	/** Called before the loader fades the view in. */
	public void onAnimate() {
		clearAnimation();
	}

	/** Whether the loader fades the view in when a bitmap arrives. */
	public boolean isAnimating() {
		return Vova.IS_ANIM_IMAGEVIEW;
	}

	/** A load is pending. */
	public boolean isHasTag() {
		return getTag() != null && getTag().toString().length() > 0;
	}

	public void addCallback(ISetImage callback) {
		callbacks.add(callback);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		if (bitmap != null) {
			VovaCanvas.DrawImage(canvas, bitmap, rect, is_crop, is_filter, 255, Const.IS_DRAW_IMAGE_XFERMODESRC);
		} else {
			canvas.drawColor(Const.COLOR_PLACEHOLDER);
			if (Const.PLACEHOLDER != null) {
				rect.inset((int) (getWidth() * Const.PLACEHOLDER_PADDING_PERCENT), (int) (getHeight() * Const.PLACEHOLDER_PADDING_PERCENT));
				VovaCanvas.DrawImage(canvas, Const.PLACEHOLDER, rect, false, is_filter_placeholder, 255, false);
			}
		}
	}
}
