/*
 * Pans a bitmap that is wider than the view back and forth horizontally, and lets a horizontal
 * drag move it by hand. Each unlocked onDraw draws the DataBitmap and schedules run() on a
 * main-looper handler about every 30 ms. run() advances the offset through process() and reverses
 * at either edge, then invalidates, so drawing and stepping keep each other going. Touch handling
 * picks vertical or horizontal once the finger has moved 8 px. A horizontal drag sets
 * MyGridView.IS_LOCKED_SWITCH and pauses stepping, and data_bitmap is the state shared by touch,
 * run() and onDraw.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.badoo.mobile.util.WeakHandler;

import ru.ixviria.main.VovaCanvas;

public class UiImageViewParalax extends VovaImageView implements Runnable {

	public interface ICallback {
		public void onCompleteFrame();
	}

	WeakHandler handler;
	int offset2_start = 0;

	private void init() {
		handler = new WeakHandler(Looper.getMainLooper());
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	public UiImageViewParalax(Context context) {
		super(context);
		init();
	}

	public UiImageViewParalax(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	float lastX = -1;
	float lastY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Set on every intercepted event, and returning true sends the whole gesture to this
		// view's onTouchEvent instead of its children.
		MyGridView.IS_LOCKED_SWITCH = true;
		super.onInterceptTouchEvent(ev);
		return true;

	}

	boolean is_setted = false;
	boolean is_setted_locked = false;
	float cur_x;
	int last_offset;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
			is_setted = false;
			lastX = -1;
			MyGridView.IS_LOCKED_SWITCH = false;
			if (is_setted_locked) {
				// after a horizontal drag, continue scrolling towards the nearer edge
				if (data_bitmap != null) {
					// Example: offset_max 400 and offset 250 is above 200, so step becomes -1 and
					// the image pans back toward offset 0.
					if (data_bitmap.offset > data_bitmap.offset_max / 2) {
						data_bitmap.step = -1;
					} else {
						data_bitmap.step = 1;
					}
				}

				is_setted_locked = false;
				// postInvalidate leads to an unlocked onDraw, which schedules run() again.
				// Returning early keeps the drag's release away from the base class.
				postInvalidate();
				return true;
			}

		}

		else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			is_setted = false;
			is_setted_locked = false;
			lastX = ev.getX();
			lastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (lastX != -1) {
				// R is the straight-line distance in pixels from the ACTION_DOWN point.
				double R = Math.sqrt((Math.pow(lastY - ev.getY(), 2) + Math.pow(lastX - ev.getX(), 2)));
				if (!is_setted) {
					// decide the drag direction once the finger has moved far enough
					if (R > 8) {
						double x_ind = Math.abs(lastX - ev.getX());
						double y_ind = Math.abs(lastY - ev.getY());
						// Equal movement on both axes counts as horizontal.
						if (x_ind < y_ind) {
							// lastX = -1 makes the guard above skip every later move of this
							// gesture, so a vertical drag is left to the base class.
							lastX = -1;
							MyGridView.IS_LOCKED_SWITCH = false;
							is_setted_locked = false;
						} else {

							is_setted_locked = true;
							// Re-anchoring at the current point, with last_offset holding the
							// starting offset, makes the drag start without a jump.
							lastX = ev.getX();
							lastY = ev.getY();
							cur_x = (float) lastX;
							if (data_bitmap != null) {
								data_bitmap.alpha = 255;
								last_offset = data_bitmap.offset;
							}

						}
						is_setted = true;
					}
				} else {
					float x1 = cur_x;
					cur_x = ev.getX();

					if (data_bitmap != null) {
						data_bitmap.alpha = 255;
						// The image follows the finger. Example: last_offset 100 and a finger 50
						// px right of the anchor give off 50.
						int off = (int) (last_offset - (cur_x - lastX));
						if (off < data_bitmap.offset_min) {
							off = data_bitmap.offset_min;
							// Re-anchoring at the clamp means reversing the finger moves the image
							// at once. Example: min 0, last_offset 20, finger 60 px right gives
							// -40, which clamps to 0; then 10 px left gives 10.
							lastX = cur_x;
							last_offset = off;
						} else if (off > data_bitmap.offset_max) {
							off = data_bitmap.offset_max;
							lastX = cur_x;
							last_offset = off;
						}

						// After release, process() holds this offset for 30 ticks before stepping
						// resumes.
						data_bitmap.delay = 30;
						data_bitmap.offset = off;
						invalidate();
					}
				}

			}
		}

		if (!is_setted_locked)
			super.onTouchEvent(ev);

		return true;
	}

	@Override
	public boolean isAnimating() {

		return false;
	}

	DataBitmap data_bitmap;

	@Override
	public void Clear() {
		super.Clear();
		// Dropping the DataBitmap makes onDraw rebuild it from the base bitmap, starting again at
		// offset 0.
		if (data_bitmap != null) {
			data_bitmap.b = null;
			data_bitmap = null;
		}
	}

	@Override
	public void onAsyncSet(Bitmap bmp) {
		// Built only once the view has a measured size. Otherwise it stays null and onDraw creates
		// it later.
		data_bitmap = null;
		if (bmp != null) {
			if (data_bitmap == null) {
				if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {

					data_bitmap = new DataBitmap(bmp, getMeasuredWidth(), getMeasuredHeight(), 1);
				}
			}
		}
	}

	@Override
	public void Set(Bitmap bmp, Boolean is_crop) {
		super.Set(bmp, is_crop);

	}

	/**
	 * Geometry for the panned image: the bitmap is scaled to the view height keeping its aspect
	 * ratio, and offset is the left shift in pixels, from offset_min to offset_max.
	 */
	static class DataBitmap {

		public Bitmap b;

		public int offset = 0;
		public int offset_max;
		public int offset_min;

		public int step = 1;
		public int alpha = 255;
		public int delay = 0;
		public int w = 0;
		public int h = 0;
		int padding = 0;

		Rect rectSrc;
		Rect rect_for_img = null;
		Rect rect_for_drawing = null;

		private Rect getImgRect() {

			// Computed once and cached, so the w and h given to the constructor fix the scaled
			// size.
			if (rect_for_img == null) {
				float ratio = (float) b.getWidth() / (float) b.getHeight();

				// Example: a 1000x500 bitmap with h 300 gives ratio 2 and width 600. With w 400,
				// offset_max is 200 and offset_min is 0.
				Rect rect_img = new Rect(0, 0, (int) (h * ratio), h);
				offset_max = rect_img.width() - w - padding;
				offset_min = padding;
				rect_for_img = rect_img;
			}

			return rect_for_img;
		}

		public DataBitmap(Bitmap bitmap, int w, int h, int step) {
			this.b = bitmap;
			this.w = w;
			this.h = h;

			rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

			getImgRect();

			this.step = step;

			if (step == 1) {
				offset = 0;
			} else {
				// Any step other than 1 starts at the right end of the range.
				offset = offset_max + padding;
			}
		}

		public int alpha_step = 10;

		/**
		 * Each tick raises alpha by 10 up to 255, and either counts delay down or moves offset by
		 * step. It returns false when the end in the current direction is reached, for example
		 * offset 200 with offset_max 200 and step 1.
		 */
		public boolean process() {

			boolean result = true;

			alpha += alpha_step;
			if (alpha > 255) {
				alpha = 255;
			}

			if (delay > 0) {
				delay -= 1;
			} else {
				offset += step;
			}

			// false once the offset has reached the end in the current direction
			if (step == 1) {

				if (offset >= offset_max + padding) {
					result = false;
				}
			} else if (step == -1) {
				if (offset <= 0) {
					result = false;
				}
			}

			return result;
		}

		public void draw(Canvas canvas) {
			Rect rect_img = getImgRect();
			// The cached rects are shifted for this frame and shifted back at the end. Without
			// that, offsets would add up across frames.
			rect_img.offset(-offset, 0);
			if (rect_for_drawing == null) {
				// The first draw lets VovaCanvas compute the destination rect, which is then
				// cached and passed back with rectSrc.
				rect_for_drawing = VovaCanvas.DrawImage(canvas, b, rect_img, false, true, alpha, true);
			} else {
				rect_for_drawing.offset(-offset, 0);
				VovaCanvas.DrawImage(canvas, b, rect_img, rect_for_drawing, rectSrc, true, alpha, true);
			}

			rect_for_drawing.offset(offset, 0);
			rect_img.offset(offset, 0);
		}
	}

	@Override
	public void run() {

		if (data_bitmap != null) {

			DataBitmap d = data_bitmap;

			// During a locked drag the offset comes from touch only; this still invalidates.
			if (!is_setted_locked) {

				boolean result = d.process();

				// reverse direction after a pause when an edge is reached
				if (!result) {
					// At an edge, the offset moves one pixel back inside the range, flips
					// direction and pauses for 30 ticks.
					d.delay = 30;

					if (d.step == 1) {
						d.offset -= 1;
						d.step = -1;
					} else {
						d.offset += 1;
						d.step = 1;
					}
				}
			}

			invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (bitmap == null) {
			super.onDraw(canvas);

		} else if (is_setted && is_setted_locked) {
			if (data_bitmap == null) {
				if (bitmap != null) {
					data_bitmap = new DataBitmap(bitmap, getMeasuredWidth(), getMeasuredHeight(), 1);
					data_bitmap.alpha = 255;
				}
			}
			if (data_bitmap != null)
				data_bitmap.draw(canvas);

		} else {
			Long start = System.currentTimeMillis();

			if (data_bitmap == null) {
				if (bitmap != null) {
					data_bitmap = new DataBitmap(bitmap, getMeasuredWidth(), getMeasuredHeight(), 1);
				}
			}
			if (data_bitmap != null)
				data_bitmap.draw(canvas);

			start = System.currentTimeMillis() - start;
			int interval = 30;
			// Removing first keeps at most one pending run().
			handler.removeCallbacks(this);
			if (start < interval) {
				// Example: a 10 ms draw gives 30 - (10 % 29) = 20 ms of delay. A draw of 30 ms or
				// more runs the step at once.
				handler.postDelayed(this, interval - (start % (interval - 1)));
			} else {
				run();
			}

		}
	}
}
