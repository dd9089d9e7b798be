/*
 * Starts view animations through static helpers: a press effect that shrinks and fades a view
 * while it is touched, slides along x or y, a jump up and back, and fades that switch visibility.
 * Several helpers attach an AnimationListener that calls an IEvent's onEnd or sets visibility when
 * the animation finishes, so callers chain work through IEvent instead of timers. Helpers that set
 * fillAfter leave the view drawn at its end state; the others snap back when they finish.
 */
package dordanex;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import dordanex.ThreadTransanction.BAssert;

public class AnimationHelper {

	/**
	 * f1 and f2 drive both scale and alpha, so 1 to 0.9 means 90% size and 90% opacity. Scaling
	 * pivots on the view's centre, and fillAfter holds the end state until the reverse call.
	 */
	public static void scale_for_setPressScalable(View v, int dur, float f1,
			float f2) {
		v.clearAnimation();
		AnimationSet anim_set = new AnimationSet(true);
		anim_set.setFillAfter(true);
		anim_set.setDuration(dur);
		ScaleAnimation scale = new ScaleAnimation(f1, f2, f1, f2,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setDuration(dur);
		scale.setFillAfter(true);
		scale.setInterpolator(new DecelerateInterpolator());
		anim_set.addAnimation(scale);

		AlphaAnimation alp = new AlphaAnimation(f1, f2);
		alp.setDuration(dur);
		alp.setFillAfter(true);
		anim_set.addAnimation(alp);
		v.startAnimation(anim_set);
	}

	public static void setPressScalable(final View v) {
		setPressScalable(v, 0.9f);
	}

	public static void setPressScalable(final View v, final float alpha) {
		// vis records whether the pressed state is showing, so each shrink pairs with exactly one
		// restore even when many events arrive.
		v.setOnTouchListener(new OnTouchListener() {
			boolean vis = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				BAssert.log(event.getAction() + " " + vis);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BAssert.log("ACTION_DOWN " + vis);
					if (vis == false) {
						vis = true;
						scale_for_setPressScalable(v, 150, 1f, alpha);
					}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_OUTSIDE
						|| event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() != MotionEvent.ACTION_OUTSIDE
						&& event.getAction() != MotionEvent.ACTION_MOVE
						|| event.getAction() == MotionEvent.ACTION_MOVE
						&& !isPointInsideView(event.getRawX(), event.getRawY(),
								v)) {
					BAssert.log(event.getAction() + " " + vis);
					if (vis == true) {
						vis = false;
						scale_for_setPressScalable(v, 150, alpha, 1f);
					}
				}

				// Returning false leaves the event unconsumed, so the view's own click handling
				// still runs.
				return false;
			}

			private boolean isPointInsideView(float x, float y, View view) {
				int location[] = new int[2];
				view.getLocationOnScreen(location);
				// The bounds are widened by 10 px on each side. For a view at (100, 200) that is
				// 50 px wide, x counts as inside strictly between 90 and 160.
				int viewX = location[0] - 10;
				int viewY = location[1] - 10;

				// точка находится в пределах представления?
				if ((x > viewX && x < (viewX + view.getWidth() + 20))
						&& (y > viewY && y < (viewY + view.getHeight() + 20))) {
					return true;
				} else {
					return false;
				}
			}

		});
	}

	static class SpeedInterpolator implements Interpolator {
		float start;

		public SpeedInterpolator(float vint, float dist) {
			// A start speed pointing against the travel direction is clamped to 0.
			if (vint > 0 && dist < 0) {
				vint = 0;
			} else if (vint < 0 && dist > 0) {
				vint = 0;
			}
			// The output runs linearly from start at d = 0 to 1 at d = 1. With vint 100 and dist
			// 400, start is 0.5, and d = 0.5 gives 0.75.
			this.start = 2 * vint / dist;
		}

		@Override
		public float getInterpolation(float d) {
			float val = start + (1 - start) * d;
			return val;
		}
	}

	public static void toup(View v, int dur, int level) {
		// Moves the view up by level pixels and keeps it there through fillAfter.
		TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -level);
		slide.setDuration(dur);
		slide.setFillAfter(true);
		v.startAnimation(slide);
	}

	public static void toleft(View v, int dur, int level, final IEvent event) {
		// Without fillAfter, the view returns to its place when the animation ends. event must not
		// be null, because onEnd is called unconditionally.
		TranslateAnimation slide = new TranslateAnimation(0, level, 0, 0);
		slide.setDuration(dur);
		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				event.onEnd();
			}

		});
		v.startAnimation(slide);
	}

	public static void toleft_and_save(View v, int dur, float vint, int level,
			final IEvent event) {
		// fillAfter keeps the view at the offset, and the decelerate interpolator slows it near
		// the end; event may be null.
		TranslateAnimation slide = new TranslateAnimation(0, level, 0, 0);
		slide.setDuration(dur);
		slide.setFillAfter(true);
		slide.setInterpolator(new DecelerateInterpolator());
		if (event != null)
			slide.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					event.onEnd();
				}

			});

		v.startAnimation(slide);
	}

	public static void fromleft(View v, int dur, int level) {
		fromleft(v, dur, level, null);
	}

	public static void fromleft(View v, int dur, int level, final IEvent event) {
		// Starts level pixels off along x and slides back to the view's own position; a null event
		// is allowed.
		TranslateAnimation slide = new TranslateAnimation(level, 0, 0, 0);
		slide.setDuration(dur);
		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (event != null)
					event.onEnd();
			}
		});
		v.startAnimation(slide);
	}

	public static void toleft(View v, int dur, final IEvent event) {
		// The slide distance comes from Q.getH().
		int screen = (int) Q.getH();
		TranslateAnimation slide = new TranslateAnimation(0, screen, 0, 0);
		slide.setDuration(dur);
		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				event.onEnd();
			}

		});
		v.startAnimation(slide);
	}

	/**
	 * Callback run when a helper's animation finishes.
	 */
	public interface IEvent {
		public void onEnd();
	}

	public static void to_left_and_vis(View v, int dur, int level,
			boolean invis) {
		to_left_and_vis(v, dur, level, invis, null);
	}

	public static void to_left_and_vis(final View v, int dur, int level,
			final boolean invis, final IEvent event) {
		// With invis true the view slides from 0 to level and fades out; otherwise it slides from
		// level back to 0 and fades in.
		slide_and_vis(v, dur, new TranslateAnimation(invis ? 0 : level,
				invis ? level : 0, 0, 0), invis, event);
	}

	/**
	 * Runs slide together with a fade in, or a fade out that ends as GONE.
	 */
	protected static void slide_and_vis(final View v, int dur, TranslateAnimation slide,
			final boolean invis, final IEvent event) {
		AnimationSet anim_set = new AnimationSet(true);
		slide.setDuration(dur);
		// The view is made visible first, so a fade-in is seen even if it was GONE.
		v.setVisibility(View.VISIBLE);

		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// The listener sits on the slide, which shares the set's duration, so visibility
			// changes as the fade ends.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (invis)
					v.setVisibility(View.GONE);
				else
					v.setVisibility(View.VISIBLE);

				if (event != null)
					event.onEnd();
			}

		});

		anim_set.addAnimation(slide);
		AlphaAnimation alp = new AlphaAnimation(invis ? 1 : 0, invis ? 0 : 1);
		alp.setDuration(dur);
		anim_set.addAnimation(alp);
		v.startAnimation(anim_set);
	}

	public static void jump(final View v, int timeover, final int level) {
		// Each half takes half the total time by integer division, so 301 ms gives two 150 ms
		// legs.
		final int dur = timeover / 2;
		TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -level);
		slide.setDuration(dur);
		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The second leg starts from the raised offset and returns to rest. It replaces
				// the finished first animation, which had no fillAfter.
				TranslateAnimation slide = new TranslateAnimation(0, 0, -level, 0);
				slide.setDuration(dur);
				v.startAnimation(slide);
			}

		});

		v.startAnimation(slide);
	}

	/**
	 * Показ и скраб
	 * 
	 */

	public static void fadeout(final View v, int dur) {
		AlphaAnimation alph = new AlphaAnimation(1f, 0f);
		alph.setDuration(dur);
		alph.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The alpha animation has no fillAfter, so without GONE the view would reappear at
				// full opacity.
				v.setVisibility(View.GONE);
			}

		});
		v.startAnimation(alph);
	}

	public static void fadein(View v, int dur) {
		AlphaAnimation alph = new AlphaAnimation(0f, 1f);
		alph.setDuration(dur);
		// Visibility is set before starting, so a hidden view fades in from transparent.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(alph);
	}

}
