/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom. Downward touch moves
 * while at the top raise counter. An InternalService ticking at getTimeout lets counter decay when
 * not pulling, and calls requestUpdate once it passes int_steps_update. The header, and the footer
 * added by setDownupdatable(true), draw through a replaceable IDrawerUpdating. A caller's scroll
 * listener is only stored and then forwarded by one of two wrappers. setOnScroll installs the one
 * that also tracks top and bottom; listener_default only forwards and is installed while an update
 * runs, so no new trigger fires until stopUpdate. The service starts on attach and stops on
 * detach.
 */
package ru.ixviria.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import ru.ixviria.main.InternalService;
import ru.ixviria.main.Q;

public class UiListView extends ListView {

	public interface ICallback {
		public void onUpdate();

		public void onDownUpdate();
	}

	public interface IDrawerUpdating {
		public void drawPulling(View v, int progress, Canvas canvas);

		public void drawUpdating(View v, Canvas canvas);
	}

	boolean is_updating = false;
	boolean is_bottom = false;

	/**
	 * No-op defaults let the drawer and callback be called without null checks.
	 */
	private IDrawerUpdating drawer_updating = new IDrawerUpdating() {

		@Override
		public void drawUpdating(View v, Canvas canvas) {
		}

		@Override
		public void drawPulling(View v, int progress, Canvas canvas) {
		}
	};

	ICallback callback = new ICallback() {
		@Override
		public void onUpdate() {
		}

		@Override
		public void onDownUpdate() {
		}
	};

	View view_footer_padding;

	UiFooter footer;

	public class UiFooter extends RelativeLayout {

		public UiFooter(Context context) {
			super(context);
			setMinimumHeight((int) Q.getRealSize(5));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			try {
				// The footer shows the updating indicator only when the list is not at the top.
				if (!is_intop)
					drawer_updating.drawUpdating(this, canvas);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Tuning values: a counter threshold of 20, an increment of 1 per qualifying move, and the
	 * service tick interval.
	 */
	public static int int_steps_update = 20;
	public static int int_step_update = 1;
	public static int int_steps_update_delay = 25;

	InternalService service = new InternalService() {

		@Override
		public void process() {

			if (!is_updating) {

				// pull-to-refresh counter decays while the list is not being pulled
				if (counter > 0 && (!is_touch || !is_intop)) {
					counter -= int_step_update * 2;
					ui_header.invalidate();
				}
				if (counter < 0) {
					counter = 0;
					progress(counter);
				} else if (counter > int_steps_update) {
					counter = int_steps_update;
					requestUpdate();
				} else {
					progress(counter);
				}
			}
		}

		@Override
		public int getTimeout() {
			return int_steps_update_delay;
		}
	};

	public static class UiHeader extends RelativeLayout {
		UiListView listView;

		public UiHeader(Context context, UiListView list) {
			super(context);
			this.listView = list;
			setMinimumHeight((int) Q.getRealSize(5));
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			// Draws only while this header is still the list's ui_header, so one replaced through
			// setHeader stops drawing.
			if (listView.ui_header == this)
				if (!listView.is_updating) {
					listView.drawer_updating.drawPulling(this, listView.progress, canvas);
				} else {
					listView.drawer_updating.drawUpdating(this, canvas);
				}
		}
	}

	public UiHeader ui_header;

	public UiListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setScrollingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		setCacheColorHint(Color.WHITE);

		ui_header = new UiHeader(getContext(), this);
		addHeaderView(ui_header);

		view_footer_padding = new View(getContext());
		// This padding footer is added before any UiFooter, so a UiFooter, when present, is the
		// last child.
		view_footer_padding.setMinimumHeight((int) Q.getRealSize(50));

		addFooterView(view_footer_padding);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void setCallback(ICallback callback) {
		this.callback = callback;
	}

	public boolean is_intop = false;

	float last_y = -1;
	int counter = 0;

	boolean is_touch_block = false;

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnScroll();
		service.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		service.stop();
	}

	/**
	 * Reinstalls the tracking scroll listener so the top and bottom triggers work again; the
	 * counter then decays through the service.
	 */
	public void stopUpdate() {
		is_updating = false;
		if (counter > int_steps_update) {
			counter = int_steps_update;
		}
		setOnScroll();
		if (ui_header != null)
			ui_header.invalidate();
	}

	public void setUpdating() {
		is_updating = true;
		// super is called directly because this class's override only stores the caller's
		// listener.
		super.setOnScrollListener(listener_default);
		counter = int_steps_update;
		progress = int_steps_update;
	}

	public void setDownupdatable(boolean is_dowsupd) {
		if (is_dowsupd) {
			if (footer == null) {
				footer = new UiFooter(getContext());
				addFooterView(footer);
			}
		} else {
			if (footer != null) {
				removeFooterView(footer);
				footer = null;
			}
		}
	}

	int progress;

	void progress(int i) {
		progress = i;
	}

	void requestUpdate() {
		setUpdating();
		// Blocks further counter increments until the finger lifts or the gesture is cancelled.
		is_touch_block = true;
		callback.onUpdate();
		ui_header.invalidate();
	}

	boolean is_touch = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			last_y = -1;
			is_touch = true;

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			last_y = -1;
			is_touch = false;
			is_touch_block = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float cur_y = ev.getY();

			if (!is_touch_block) {
				// Counts only when the list is at the top, this is not the gesture's first move,
				// and the finger moved down at least 2 px since the last move.
				if (is_intop && cur_y - last_y >= 2 && last_y != -1) {
					counter += int_step_update;
					ui_header.invalidate();
				}
				last_y = cur_y;
			}

		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			last_y = -1;
			is_touch = false;
			is_touch_block = false;
		}

		return super.onTouchEvent(ev);
	}

	AbsListView.OnScrollListener listener;

	/**
	 * Callers never replace the wrapper; their listener is forwarded by whichever wrapper is
	 * installed.
	 */
	@Override
	public void setOnScrollListener(android.widget.AbsListView.OnScrollListener l) {
		listener = l;
	}

	AbsListView.OnScrollListener listener_default = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (listener != null) {
				listener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (listener != null) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};

	public void setOnScroll() {
		super.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (listener != null) {
					listener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (listener != null) {
					listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}

				ListAdapter adapter = getAdapter();

				if (adapter == null || adapter.getCount() == 0) {

					is_intop = true;
				} else if (adapter.getCount() > 0 && getChildCount() > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
					is_intop = true;

				} else {
					is_intop = false;
				}

				// footer visible at the bottom: request loading of more items
				if (adapter == null || !(getChildCount() > 1 && getChildAt(getChildCount() - 1) instanceof UiFooter)) {
					is_bottom = false;

				} else if (!is_bottom && !is_intop && adapter.getCount() > 0) {
					is_bottom = true;
					counter = 0;
					progress = 0;
					footer.invalidate();
					// The swap to listener_default disables both triggers until setOnScroll runs
					// again, as in stopUpdate. UiListView.super reaches ListView's method from
					// inside the anonymous class.
					UiListView.super.setOnScrollListener(listener_default);
					callback.onDownUpdate();

				}
			}
		});
	}

	public void setDrawer(IDrawerUpdating drawerUpdating) {
		this.drawer_updating = drawerUpdating;

	}

	/**
	 * Only the reference changes; the header added in the constructor stays in the list but stops
	 * drawing.
	 */
	public void setHeader(UiHeader header) {
		ui_header = header;
	}

}
