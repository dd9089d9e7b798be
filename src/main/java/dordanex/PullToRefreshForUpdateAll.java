/*
 * Hosts a list under a pull-down header that starts a refresh and then shows a progress bar until
 * GenreArticle stops reporting a full update. Touches on the list reach onListViewTouch2, which
 * keeps a three-sample Y history, decides whether a downward pull at the top has begun, and hands
 * later moves to pullDown. The header's visible part is its layout height beyond headerHeight,
 * since a top padding of minus headerHeight hides the base; animTo and hideHeader3 step that extra
 * height toward a target every 5 ms. State goes from PULL_TO_REFRESH to RELEASE_TO_REFRESH during
 * a pull, to REFRESHING on release, and back through resetHeader, which run_refresh calls once the
 * update ends.
 */
package dordanex;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Date;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.ui.UiSettingButton;

import ua.com.belrolia.R;

public class PullToRefreshForUpdateAll extends LinearLayout {
	/**
	 * While state is REFRESHING, isPullingDownToRefresh returns false, so a new pull cannot start
	 * until resetHeader puts state back to PULL_TO_REFRESH.
	 */
	protected static final int RELEASE_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 0;
	private static final int REFRESHING = 2;
	/**
	 * Length of the lastYs history; isIncremental compares only its oldest and newest entries.
	 */
	private static final int EVENT_COUNT = 3;

	protected ListView listView;
	LayoutInflater mInflater;
	Bitmap bitmap;
	private RelativeLayout header;
	private RelativeLayout headerinfo;
	protected View frameUpdate;
	protected View frameUpdateBack;
	protected ImageView headerImage2;
	private UiSettingButton stop;
	private TextView headerText;
	protected ImageView headerImage;
	private Animation flipAnimation;
	private Animation reverseAnimation;
	/**
	 * Natural header height measured in init; it is both the hidden top padding and the base
	 * layout height, so header offsets are measured above it.
	 */
	private int headerHeight;
	protected int state = PULL_TO_REFRESH;
	/**
	 * startY of -1 means no pull is in progress; otherwise it holds the raw Y of the move that
	 * began the pull, and startH the header layout height at that moment.
	 */
	protected float startY = -1, startH = -1;
	private PullToRefreshAdapter adapter;
	private Handler handler = new Handler(Looper.getMainLooper());
	private float[] lastYs = new float[EVENT_COUNT];
	private boolean canPullDownToRefresh = true;
	protected PullToRefresh.OnRefreshListener onRefreshListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnTouchListener listViewOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return onListViewTouch2(v, event);
		}
	};
	private Runnable errorHeaderRunnable = new Runnable() {

		@Override
		public void run() {
			errorStep();
		}
	};
	int hide_delay = 1000;
	int color_delay = 1000;
	double color_token = -1;
	int back_color = getResources().getColor(R.color.main_genre_back);
	boolean b_postwork = false;
	/**
	 * Polls every 200 ms while b_postwork is true and GenreArticle.IsFullupdating holds; once the
	 * update ends it clears b_postwork and calls resetHeader. Clearing b_postwork elsewhere stops
	 * the loop at its next run.
	 */
	Runnable run_refresh = new Runnable() {
		@Override
		public void run() {
			if (b_postwork)
				if (GenreArticle.IsFullupdating) {

					frameUpdate.setVisibility(View.VISIBLE);
					frameUpdateBack.setVisibility(View.VISIBLE);
					float p = GenreArticle.GetUpdateAllProgress();
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frameUpdate.getLayoutParams());
					// The bar width is a share of the background bar: a 400 px background at
					// progress 25 gives 100 px.
					lp.width = (int) (frameUpdateBack.getMeasuredWidth() * p / 100f);
					lp.addRule(RelativeLayout.ALIGN_TOP, R.id.frame_updateall_progressback);
					lp.leftMargin = (int) getResources().getDimension(R.dimen.main_margingrid);
					lp.rightMargin = (int) getResources().getDimension(R.dimen.main_margingrid);
					frameUpdate.setLayoutParams(lp);
					handler.postDelayed(this,200);
				} else
				{
					b_postwork = false;
					resetHeader();
				}
		}
	};

	public PullToRefreshForUpdateAll(Context context) {
		this(context, null);
	}

	public PullToRefreshForUpdateAll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	void errorStep() {
		return;
	}

	/**
	 * Wraps the given adapter; a null adapter puts AdapterGenre.AdapterNull on the list and turns
	 * off pulling through isUpdatable. The previous wrapper goes to Vova.Close first.
	 */
	public void setAdapter(BaseAdapter adapter, Date date) {
		header.setBackgroundColor(back_color);
		Vova.Close(this.adapter);
		this.adapter = new PullToRefreshAdapter(adapter);
		if (adapter == null) {
			listView.setAdapter(new AdapterGenre.AdapterNull());
		} else {
			listView.setAdapter(this.adapter);
		}
		if (adapter  == null)
		{
			isUpdatable = false;
		}
		resetHeader();
	}

	public ListView getListView() {
		return listView;
	}

	public void setSelection(int position) {
		// The header sits outside the list, so positions map straight to list rows, as in
		// getLastVisiblePosition and getListViewChildAt.
		int i = position;
		listView.setSelection(i);
	}

	public void setSelectionFromTop(int position, int y) {
		int i = position;
		listView.setSelectionFromTop(i, y);
	}

	/**
	 * Set OnItemClickListener
	 *
	 * @param listener
	 *            - OnItemClickListener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
		// The list keeps a wrapper that reads the field on each click, so a listener replaced
		// later, or cleared by onDestroy, takes effect without registering again.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
	}

	public void onRefreshComplete() {
		resetHeader();

	}

	/**
	 * Set OnRefreshListener to listen refresh event
	 *
	 * @param refreshListener
	 *            - interface
	 */
	public void setOnRefreshListener(PullToRefresh.OnRefreshListener refreshListener) {
		onRefreshListener = refreshListener;
	}

	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return listView.getLastVisiblePosition();
	}

	/**
	 * Clearing b_postwork matters because the first run_refresh is posted through another Handler
	 * in setRefreshed, and removeCallbacks here only removes posts made through handler. After
	 * this listView is null, so methods that touch it must not be called.
	 */
	public void onDestroy() {
		b_postwork = false;
		handler.removeCallbacks(run_refresh);
		handler.removeCallbacks(hideHeaderRunnable3);
		listView = null;
		if (adapter != null) {
			adapter.onDestroy();
			adapter = null;
		}
		onRefreshListener = null;
		onItemClickListener = null;
	}

	/**
	 * Switches the header to its refreshing look and shows the stop button; FixSize shrinks the
	 * list if a full update is already running.
	 */
	public void setRefreshed() {

		state = REFRESHING;
		reset_key = 0;
		headerImage.setImageBitmap(null);
		headerImage2.setVisibility(View.VISIBLE);		
		stop.setVisibility(View.VISIBLE);		
		headerText.setText(Q.getStr(R.string.pull_to_refresh_refreshing_label2).toUpperCase());
		FixSize();
		// Step -1 makes hideHeader3 set the extra height at once, so the full header shows without
		// an animation.
		animTo(headerHeight, -1);

		Handler h = new Handler(Looper.getMainLooper());
		b_postwork = true;
		// run_refresh later reposts itself through handler, not through h.
		h.post(run_refresh);

	}

	public BaseAdapter getAdapter() {
		// Returns the caller's adapter, not the wrapper the list holds.
		return adapter != null ? adapter.getInnerAdapter() : null;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
		listView.setOnScrollListener(scrollListener);
	}

	public boolean isListViewShown() {
		return listView.isShown();
	}

	public View getListViewChildAt(int i) {
		int i2 = i;
		return listView.getChildAt(i2);
	}

	public void setEmptyView(View emptyView) {
		listView.setEmptyView(emptyView);
	}

	private View.OnTouchListener onTouchListener;

	@Override
	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Sits between the ListView and the caller's adapter, forwarding its data changes and
	 * reserving position 0 as an empty placeholder row when offset is 1; with offset 0 every
	 * position maps straight through.
	 */
	public class PullToRefreshAdapter extends BaseAdapter implements Vova.IClosable {
		private BaseAdapter adapter;
		private int offset = 0;
		private AdapterSetObserver adapterSetObserver;

		public PullToRefreshAdapter(BaseAdapter adapter) {
			// The field is still null here, so this call unregisters nothing.
			onDestroy();

			if (adapter != null) {
				adapterSetObserver = new AdapterSetObserver();
				adapter.registerDataSetObserver(adapterSetObserver);
				this.adapter = adapter;
			}
		}

		public boolean isAbleToPullToRefresh() {
			// An empty inner adapter blocks pulling; otherwise, including a null inner adapter,
			// isUpdatable decides.
			return (adapter != null && adapter.getCount() == 0) ? false : isUpdatable;
		}

		public void setRefreshed(boolean requestDateTime) {
			notifyDataSetChanged();
		}

		public BaseAdapter getInnerAdapter() {
			return adapter;
		}

		public void onDestroy() {
			if (adapter != null) {
				adapter.unregisterDataSetObserver(adapterSetObserver);
				adapter = null;
			}
		}

		@Override
		public boolean isEnabled(int position) {
			if (position == 0 && offset == 1) {
				return false;
			}
			if (adapter == null) {
				return false;
			}
			return adapter.isEnabled(position - offset);
		}

		@Override
		public int getCount() {
			if (adapter == null) {
				return 0;
			}
			return adapter.getCount() + offset;
		}

		@Override
		public int getViewTypeCount() {
			if (adapter == null) {
				return 1;
			}
			// One extra type is reserved for the placeholder, whose type index equals the inner
			// type count: an inner adapter with types 0 and 1 gives the placeholder type 2 and a
			// total of 3.
			return adapter.getViewTypeCount() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (adapter == null) {
				return 0;
			}

			if (position == 0 && offset == 1) {
				return adapter.getViewTypeCount();
			}

			return adapter.getItemViewType(position - offset);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ((position == 0 && offset == 1) || (adapter == null)) {
				// The placeholder is an empty RelativeLayout, reusing convertView when the list
				// offers one.
				return convertView == null ? new RelativeLayout(getContext()) : convertView;
			}
			return adapter.getView(position - offset, convertView, parent);
		}

		@Override
		public Object getItem(int position) {
			if ((position == 0 && offset == 1) || (adapter == null)) {
				return null;
			}

			return adapter.getItem(position - offset);
		}

		@Override
		public long getItemId(int position) {
			if ((position == 0 && offset == 1) || (adapter == null)) {
				return 0;
			}

			return adapter.getItemId(position - offset);
		}

		/**
		 * Forwards the inner adapter's change and invalidate events so the ListView, which
		 * observes only the wrapper, rebuilds its rows.
		 */
		private class AdapterSetObserver extends DataSetObserver {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public void Close() {
			try {
				if (adapter != null && adapterSetObserver != null) {
					adapter.unregisterDataSetObserver(adapterSetObserver);
				}
			} catch (Exception ex) {
			}
			b_postwork = false;
			handler.removeCallbacks(run_refresh);
		}

	}

	private void init(Context context, AttributeSet attrs) {
		// The header must be measured before the padding below, which uses headerHeight.
		inflate(context, R.layout.pull_to_refresh2, this);

		setOrientation(LinearLayout.VERTICAL);

		header = (RelativeLayout) findViewById(R.id.frame_pullheader);
		headerinfo = (RelativeLayout) header.findViewById(R.id.frame_pullheaderinfo);		
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerText.setTypeface(Loader.GetTypeface());
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerImage2 = (ImageView) header.findViewById(R.id.pull_to_refresh_image2);
		frameUpdate = header.findViewById(R.id.frame_updateall_progress);
		frameUpdateBack = header.findViewById(R.id.frame_updateall_progressback);
		stop = (UiSettingButton) header.findViewById(R.id.button_pullstop);
		// The stop button clears the global update flag; run_refresh sees it at its next poll and
		// resets the header.
		stop.SetValues(R.drawable.pull_refresh_cancel_white, R.drawable.pull_refresh_cancel_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				GenreArticle.IsFullupdating= false;
				listView.requestLayout();
			}});

		measureView(header);
		headerHeight = header.getMeasuredHeight();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.list_pull);
		// Overscroll is turned off through API8 on OS versions above 10, otherwise through a
		// reflected setEnableExcessScroll call whose failure is ignored; Blackberry devices skip
		// both.
		if ((Loader.getOsVersion() > 10 )&& !Loader.IsBlackberry()) {
			API8.setOverScrollNever(listView);
		} else {
			if (!Loader.IsBlackberry()) {
				try {
					Method m = listView.getClass().getMethod("setEnableExcessScroll", boolean.class);
					m.invoke(listView, false);
				} catch (Exception ex) {
				}
			}
		}
		listView.setFastScrollEnabled(false);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setOnTouchListener(listViewOnTouchListener);
		setWillNotDraw(false);

		RelativeLayout empty = new RelativeLayout(getContext());
		listView.setEmptyView(empty);
		// Both arrow rotations take 250 ms and keep their final angle, so the arrow stays flipped
		// while the pull remains past the threshold.
		flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);
		// hide the header above the top edge
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		// Sets the header layout height to exactly headerHeight, so the extra offset that getH
		// reports starts at 0.
		setHeaderScroll(0);
	}

	int w = 0;
	int h = 0;

	/**
	 * Records the size and gives the list the full height minus the genre header height during a
	 * full update: h 800 with dh 60 gives 740.
	 */
	public void FixSize(int new_w, int new_h) {
		w = new_w;
		h = new_h;
		float dh = getResources().getDimension(R.dimen.main_genreheight);
		if (!GenreArticle.IsFullupdating)
			dh = 0;
		listView.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (h - dh)));
	}

	/**
	 * Does nothing until onLayout or FixSize(int, int) has set a nonzero size. The layout change
	 * is posted to the main looper, so it may be called off the UI thread.
	 */
	public void FixSize() {
		if ((w == 0) || (h == 0))
			return;

		float dh = 0;
		if (GenreArticle.IsFullupdating)
			dh = getResources().getDimension(R.dimen.main_genreheight);
		final float f = dh;
		Handler h2 = new Handler(Looper.getMainLooper());
		h2.post(new Runnable() {
			@Override
			public void run() {

				listView.setLayoutParams(new LinearLayout.LayoutParams(w, (int) (h - f)));
			}
		});

	}

	/**
	 * Measure the view in the orientation of this LinearLayout
	 * 
	 * @param child
	 *            - View to measure
	 */
	private void measureView(View child) {
		// Measures the header before its first layout so headerHeight is known in init; a positive
		// fixed height is used exactly, otherwise an UNSPECIFIED spec lets wrap_content report its
		// natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public interface OnHorSlideEvent {
		public boolean post(float dx1, float dx2);
	}

	public interface OnSlideEvent {
		public void post(boolean is_slide);
	}

	private boolean bool_pulldowning = false;

	public void SetOnHorSlideEvent(OnHorSlideEvent method) {
		onHorSlideEvent = method;
	}

	public void SetOnSlideUpEvent(OnSlideEvent method) {
		onSlideUpEvent = method;
	}

	public void SetOnSlideDownEvent(OnSlideEvent method) {
		onSlideDownEvent = method;
	}

	boolean touchable = false;

	public void SetTouchable(boolean enable) {
		touchable = enable;
	}

	/**
	 * Never intercepts, so all touches reach the list; pulls are detected in the list's touch
	 * listener instead.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	long cur_tick = 0;
	OnHorSlideEvent onHorSlideEvent;
	OnSlideEvent onSlideDownEvent;
	OnSlideEvent onSlideUpEvent;

	float prev_x = 0;
	float start_x = 0;
	float prev_y = 0;
	float last_x = 0;
	int counter = 0;
	boolean first_ges = true;
	boolean hor_ges = false;

	/**
	 * Returns true to consume a move once a pull has begun, keeping the list from scrolling at the
	 * same time; while this view is disabled every touch is consumed.
	 */
	private boolean onListViewTouch2(View v, MotionEvent event) {
		if (isEnabled()) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				initializeYsHistory();
				startY = -1;
				start_x = prev_x;
				bool_anim_enable = false;
				break;
			}
			case MotionEvent.ACTION_UP: {
				bool_anim_enable = true;
				initializeYsHistory();
				startY = -1;
				// The listener is told before setRefreshed; false is returned so the list still
				// sees the release. A release while REFRESHING leaves the header in place, and any
				// other release hides it.
				if (state == RELEASE_TO_REFRESH) {
					if (onRefreshListener != null)
						onRefreshListener.onRefresh();
					setRefreshed();
					return false;
				} else if (state == REFRESHING) {

				} else {
					ensureHeaderPosition();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				updateEventStates(event);
				bool_anim_enable = false;
				reset_key = 0;
				// The first move that qualifies as a downward pull only records startY and startH
				// and swaps in the download icon; the header begins to grow from the next move.
				if (isPullingDownToRefresh() && startY == -1) {

					headerImage.setImageResource(R.drawable.pullrefresh_download);
					headerImage2.setVisibility(View.GONE);
					stop.setVisibility(View.INVISIBLE);
					frameUpdate.setVisibility(View.GONE);
					frameUpdateBack.setVisibility(View.GONE);
					headerImage.setVisibility(View.VISIBLE);
					if (startY == -1) {
						startH =	getH();						
						startY = event.getRawY();
					}
					return true;
				} else if ((startY != -1) && (!listView.isPressed())) {					
					pullDown(event,startY);
					return true;
				}
				break;
			}
			default: {
				bool_anim_enable = false;
				break;
			}

			}
			return false;
		}
		// a disabled view consumes the touch
		return true;
	}

	int reset_key = 0;

	/**
	 * Returns the header to zero extra height in steps of 5, restores the pull label and icons,
	 * and notifies the adapter so the list redraws.
	 */
	private void resetHeader() {
		headerImage.setVisibility(View.INVISIBLE);
		headerImage2.setVisibility(View.GONE);
		stop.setVisibility(View.INVISIBLE);
		frameUpdate.setVisibility(View.GONE);
		frameUpdateBack.setVisibility(View.GONE);
		FixSize();
		state = PULL_TO_REFRESH;
		headerinfo.setVisibility(View.VISIBLE);
		int key = (int) (Math.random() * 1000);
		reset_key = key;
		animTo(0, 5);
		startY = -1;
		headerText.setText(Q.getStr(R.string.pull_to_refresh_pull_label2).toUpperCase());
		headerImage.clearAnimation();
		if (adapter != null)
			adapter.setRefreshed(false);
	}

	/**
	 * The new extra height is a third of the drag, or half on a phone in landscape, added to the
	 * extra height when the pull began: with headerHeight 100 and startH 100, a 330 px drag gives
	 * 110. State flips to RELEASE_TO_REFRESH once the extra height exceeds one full headerHeight
	 * and flips back when it falls to it.
	 */
	protected void pullDown(MotionEvent event, float firstY) {
		float rawY = event.getRawY();
		float yDiff = rawY - startY;
		float d2 = startH - headerHeight;
		int newHeight= (int) ((yDiff / 3) + d2);
		if (Loader.IsPhone() && !Loader.IsPortrait())			
			newHeight= (int) ((yDiff / 2) + d2);
		// Step 1 moves the header straight to the target, so it follows the finger.
		animTo(newHeight,1);
		if (state == PULL_TO_REFRESH) {
			if ((newHeight - headerHeight) > 0) {

				state = RELEASE_TO_REFRESH;
				headerText.setText(Q.getStr(R.string.pull_to_refresh_release_label2).toUpperCase());
				headerImage.clearAnimation();
				headerImage.startAnimation(flipAnimation);
			}
		} else if (state == RELEASE_TO_REFRESH) {
			
			if ((newHeight - headerHeight) <= 0) {
				state = PULL_TO_REFRESH;
				headerText.setText(Q.getStr(R.string.pull_to_refresh_pull_label2).toUpperCase());
				headerImage.clearAnimation();
				headerImage.startAnimation(reverseAnimation);

			}
		}
		

	}

	/**
	 * Uses opaque black in black-screen mode and a fixed color otherwise.
	 */
	public void Refresh() {
		if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
			back_color = 0xFF000000;
		else
			back_color = 0xFFA73F2A;
		header.setBackgroundColor(back_color);		

	}

	boolean bool_anim_enable = true;

	public boolean IsUpdating() {
		return state == REFRESHING;

	}

	/**
	 * Reads the height last set through setHeaderScroll by copying the header's layout params.
	 */
	private int getH() {

		LayoutParams lp = new LayoutParams(header.getLayoutParams());

		return lp.height;
	}

	LayoutParams lp_header;

	/**
	 * Negative offsets clamp to 0; one params object, copied from the header on the first call, is
	 * reused after that.
	 */
	private void setHeaderScroll(int y) {
		if (y < 0)
			y = 0;
		if (lp_header == null)
			lp_header = new LayoutParams(header.getLayoutParams());
		lp_header.height = headerHeight + y;
		header.setLayoutParams(lp_header);
	}

	private int getHeaderScroll() {
		int res = -getScrollY();
		return res;
	}

	private float average(float[] ysArray) {
		float avg = 0;
		for (int i = 0; i < EVENT_COUNT; i++) {
			avg += ysArray[i];
		}
		return avg / EVENT_COUNT;
	}

	protected void initializeYsHistory() {
		for (int i = 0; i < EVENT_COUNT; i++) {
			lastYs[i] = 0;
		}
	}

	/**
	 * Shifts the history left and appends the newest Y, adding the list's top so samples are in
	 * this layout's coordinates.
	 */
	protected void updateEventStates(MotionEvent event) {
		for (int i = 0; i < EVENT_COUNT - 1; i++) {
			lastYs[i] = lastYs[i + 1];
		}
		float y = event.getY();
		int top = listView.getTop();
		lastYs[EVENT_COUNT - 1] = top + y;
	}

	protected boolean isPullingDownToRefresh() {
		return canPullDownToRefresh && state != REFRESHING && isIncremental() && isFirstVisible()
				&& this.adapter != null && this.adapter.isAbleToPullToRefresh();
	}

	/**
	 * An empty list counts as at the top; otherwise the first row must be visible with its top
	 * exactly at 0.
	 */
	private boolean isFirstVisible() {
		return listView.getCount() == 0 || (listView.getFirstVisiblePosition() == 0
				&& ((listView.getChildCount() != 0) && (listView.getChildAt(0).getTop() == 0)));
	}

	private boolean isIncremental() {
		return isIncremental(0, EVENT_COUNT - 1);
	}

	/**
	 * A zero entry counts as not yet filled, so after ACTION_DOWN clears the history the first two
	 * moves cannot qualify; at the third move [y1, y2, y3] the result is y1 < y3.
	 */
	private boolean isIncremental(int firstEventIndex, int lastEventIndex) {
		if (lastYs[firstEventIndex] != 0f && lastYs[lastEventIndex] != 0f) {
			return (lastYs[firstEventIndex] < lastYs[lastEventIndex]);
		}
		return false;
	}

	public void ensureHeaderPosition() {
		startY = -1;
		animTo(0, 5);
	}

	/**
	 * If a step loop is already running it only takes the new target and step at its next tick;
	 * otherwise it starts the loop.
	 */
	private void animTo(int offset, int step) {
		anim_step = step;
		offset_date = offset;		
		if (bool_anim)
			return;
		hideHeader3();

	}
	

	private Runnable hideHeaderRunnable3 = new Runnable() {

		@Override
		public void run() {
			hideHeader3();
		}
	};

	
	int offset_first = 30;
	int anim_step = 5;
	int offset_date = 0;
	boolean bool_anim = false;

	/**
	 * Each tick closes 1/anim_step of the gap with integer division: from 100 toward 0 with step 5
	 * it goes 80, 64, 52 and so on. When the division yields 0 the offset moves by 1 so it still
	 * arrives, and clamping stops it passing the target. The loop reposts every 5 ms and ends once
	 * the offset equals the target.
	 */
	private void hideHeader3() {
		if (anim_step == -1) {
			setHeaderScroll(offset_date);
			bool_anim = false;
			return;
		}

		int offset = getH() - headerHeight;
		int offset_delta = offset_date;
		bool_anim = true;
		if (offset != offset_delta) {
			offset = offset - (offset - offset_delta) / anim_step;
			if (offset == getH() - headerHeight) {
				if ((getH() - headerHeight) > offset_delta)
					offset -= 1;
				else
					offset += 1;
			}
			if (getH() - headerHeight > offset_delta) {
				if (offset < offset_delta)
					offset = offset_delta;				

				setHeaderScroll(offset);
				handler.postDelayed(hideHeaderRunnable3, 5);
			} else {
				if (offset > offset_delta)
					offset = offset_delta;				
				setHeaderScroll(offset);
				handler.postDelayed(hideHeaderRunnable3, 5);

			}
		} else {
			bool_anim = false;

		}
		return;
	}

	/**
	 * Start values of -5 make the first nonzero layout always count as a size change.
	 */
	int height = -5;
	int width = -5;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		 
		// Only a change in a nonzero width or height updates the stored size and refits the list.
		if (((b - t != 0) && (height != b - t)) || ((r - l != 0) && (width != r - l))) {
			w = (r - l);
			h = (b - t);
			height = h;
			width = w;			
			FixSize();
		}

	}
	boolean isUpdatable = true;

	/**
	 * A null value disables pulling.
	 */
	public void setUpdatable(Boolean isUpdatable) {
		if (isUpdatable  == null)
		{
			this.isUpdatable = false;
		}
		else
		{
			this.isUpdatable = isUpdatable;
		}
	}
}
