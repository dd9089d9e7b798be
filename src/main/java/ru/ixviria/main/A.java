package ru.ixviria.main;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * View animations of the library: dordanex.AnimationHelper's, and a few more.
 */
public class A extends dordanex.AnimationHelper {

	/**
	 * Calls event.onEnd when the animation ends; a null event is allowed.
	 */
	static void onEnd(Animation anim, final IEvent event) {
		anim.setAnimationListener(new AnimationListener() {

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
	}

	public static void fadein(View v, int dur, float from, IEvent event) {
		AlphaAnimation alph = new AlphaAnimation(from, 1f);
		alph.setDuration(dur);
		onEnd(alph, event);
		// Made visible before the fade so the fade can be seen.
		v.setVisibility(View.VISIBLE);
		v.startAnimation(alph);
	}

	/**
	 * Fades the old text out, swaps in the new one and fades it in, 150 ms each way.
	 */
	public static void changeText(final TextView v, final String text) {
		AlphaAnimation alph = new AlphaAnimation(1f, 0f);
		alph.setDuration(150);
		onEnd(alph, new IEvent() {
			@Override
			public void onEnd() {
				v.setText(text);
				fadein(v, 150);
			}
		});
		v.startAnimation(alph);
	}

	/**
	 * Vertical counterpart of to_left_and_vis; event.onEnd runs once the slide has ended.
	 */
	public static void fromy_and_vis(View v, int dur, int level, boolean invis, IEvent event) {
		slide_and_vis(v, dur, new TranslateAnimation(0, 0, invis ? 0 : level, invis ? level : 0), invis, event);
	}

	/**
	 * Shrinks (and fades) a view to scale while it is pressed and restores it on release.
	 */
	public static class DataPressScaling {
		int dur;
		float scale;
		boolean pressed = false;

		public DataPressScaling(int dur, float scale) {
			this.dur = dur;
			this.scale = scale;
		}

		public void drawableStateChanged(View v, boolean is_pressed) {
			if (pressed == is_pressed)
				return;
			pressed = is_pressed;
			float f1 = pressed ? 1f : scale, f2 = pressed ? scale : 1f;
			// Clearing first makes the new animation start straight away.
			v.clearAnimation();
			AnimationSet anim_set = new AnimationSet(true);
			// Fill-after keeps the pressed size and alpha on screen after the animation ends.
			anim_set.setFillAfter(true);
			anim_set.setDuration(dur);
			ScaleAnimation sc = new ScaleAnimation(f1, f2, f1, f2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			sc.setInterpolator(new DecelerateInterpolator());
			anim_set.addAnimation(sc);
			anim_set.addAnimation(new AlphaAnimation(f1, f2));
			v.startAnimation(anim_set);
		}
	}
}
