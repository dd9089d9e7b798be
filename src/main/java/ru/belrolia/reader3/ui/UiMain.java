/*
 * Hosts the main screen and a slide-in right menu. Tapping the button or the menu frame toggles
 * the menu through AnimationHelper, and is_right_anim blocks new toggles until onEnd. On the first
 * layout pass, and again once Refresh or SettingChange sets bool_first, a task posted with a 50 ms
 * delay sizes the list frame to the view's bounds. The same task places the shadow frame just left
 * of the middle line and records the width that GetWidth returns.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dordanex.AnimationHelper;
import dordanex.PullToRefresh;
import dordanex.ReaderApplication;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.IUIMain;

import ua.com.belrolia.R;

public class UiMain extends RelativeLayout implements IUIMain {

	boolean is_right_vis = false;
	boolean is_right_anim = false;
	/**
	 * Stays 0, because the delayed task in onLayout declares its own local w; this field is what
	 * the toggle passes to to_left_and_vis.
	 */
	int w;

	RelativeLayout frame_right;

	ImageView button_right;
	private UiBar ui_bar;

	public UiMain(Context context) {
		super(context);
		inflate(context, R.layout.activity_main, this);

		ui_bar = (UiBar)findViewById(R.id.ui_bar);
		w = 0;
		button_right = (ImageView) findViewById(R.id.image_mainback_right);
		frame_right = (RelativeLayout) findViewById(R.id.frame_main_rightmenu);
		frame_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				button_right.performClick();
			}
		});
		button_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps during a running animation are ignored; ViewRight is called only when
				// opening, and the boolean argument is true when closing.
				if (!is_right_anim)
				{
					is_right_vis = !is_right_vis;
					if (is_right_vis)
						ActivityMain.Self().ViewRight();

					is_right_anim = true;
					AnimationHelper.to_left_and_vis(frame_right, 300, w, !is_right_vis ? true : false, new AnimationHelper.IEvent() {

						@Override
						public void onEnd() {
							is_right_anim = false;
						}

					});
				}
			}
		});
		frame_right.setVisibility(View.INVISIBLE);
	}

	Integer width;
	boolean bool_first = true;

	/**
	 * Falls back to the display width in pixels until the delayed task has stored the measured
	 * width.
	 */
	public int GetWidth()
	{
		return width==null ? getResources().getDisplayMetrics().widthPixels : width;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The flag is cleared right after posting, so later passes do not repost; the task uses
		// the bounds of the posting pass, e.g. l=0, r=1080, t=0, b=1920 give a 1080x1920 list
		// frame and width 1080.
		if (bool_first) {
			// Resize the list and shadow frames once the layout bounds are known
			Handler handler2 = new Handler(Looper.getMainLooper());
			handler2.postDelayed(new Runnable() {

				@Override
				public void run() {
					float density = ReaderApplication.Self().getResources().getDisplayMetrics().density;

					int middleline = (int) getResources().getDimension(R.dimen.main_middleline);

					int h;
					
					int w = r-l;
					h = b-t;
							
					RelativeLayout frame_list = (RelativeLayout) findViewById(R.id.frame_mainlist);
					RelativeLayout frame_mainshadow = (RelativeLayout) findViewById(R.id.frame_mainshadow);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frame_list.getLayoutParams());
					RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(frame_mainshadow.getLayoutParams());

					Resources res = getResources();
					PullToRefresh refresh = (PullToRefresh) findViewById(R.id.listView_main);
					
					lp.width = w;
					frame_list.setBackgroundColor(0x00000000);

					// With main_middleline 300 px and main_shadow_width 10 px, the shadow starts
					// at 290 px and ends at the middle line.
					lp3.leftMargin = middleline - (int)res.getDimension(R.dimen.main_shadow_width);
					lp3.width = (int)res.getDimension(R.dimen.main_shadow_width);
					frame_mainshadow.setLayoutParams(lp3);

					findViewById(R.id.image_mainback).setVisibility(View.INVISIBLE);


					lp.height = h;
					
					width = w;

					frame_list.setLayoutParams(lp);
				}
			}, 50);
			bool_first = false;
		}

	}

	@Override
	public void selectBack() {

	}

	@Override
	public void selectNext() {

	}

	@Override
	public void Refresh() {

		// requestLayout forces another pass so the resize runs again; SettingChange only sets the
		// flag and waits for the next pass.
		bool_first = true;

		requestLayout();

		ui_bar.Refresh();
	}

	@Override
	public void SettingChange() {

		bool_first = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

	}

	@Override
	public void draw(Canvas canvas) {

		super.draw(canvas);
	}

	@Override
	public boolean IsMenuView() {
		return false;
	}

	@Override
	public void Snap() {

	}

	@Override
	public void SetReporter(boolean rep) {

	}

	@Override
	public Integer getSelectedPage() {
		return 1;
	}

	public void SetOffset(int offset) {
		this.offset = offset;
	}
	
	int offset = 0;

}
