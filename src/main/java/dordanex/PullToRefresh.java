/*
 * A vertical layout that puts a collapsible status header above a ListView and turns a downward
 * drag at the top of the list into a refresh request. List touches go through onListViewTouch2,
 * which keeps a short history of Y positions. Once the list is at its top and the finger moves
 * down, pullDown grows the header and switches between the pull and release states, and lifting
 * the finger in the release state calls the OnRefreshListener. The caller then reports progress
 * with setRefreshed or setLoading and ends it with onRefreshComplete, which moves the header back
 * through animTo and hideHeader3. The caller's adapter is wrapped so its data changes reach the
 * list, and a footer row offers loading more items.
 */
package dordanex;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;

import drawables.TitleDrawable;

import java.lang.reflect.Method;
import java.util.Date;

import ru.belrolia.reader3.genre.GenreSearch;
import ru.belrolia.reader3.ui.UiSettingButton;

import ua.com.belrolia.R;

public class PullToRefresh extends LinearLayout {

	LayoutParams lp_header;
	LayoutParams lp_listview;

	protected ListView listView;
	UiSettingButton button_stop;


	Date current_date;




	public static boolean BLOCK = false;
	Bitmap bitmap;

	TextView text_loading;
	/**
	 * Installed on the list in init, so the pull gesture is judged on the list's own touch stream;
	 * returning true from onListViewTouch2 keeps the event from the list.
	 */
	private View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			return onListViewTouch2(arg0, arg1);
		}
	};
	
	
	private AdapterView.OnItemClickListener onItemClickListener;
	
	
	public PullToRefresh(Context context) {
		this(context, null);
	}

	LayoutInflater mInflater;
	private RelativeLayout footer;
	/**
	 * Drops the list, the wrapper adapter and both listeners, and unregisters the wrapper from the
	 * inner adapter. Methods that reach the list afterwards have none to use, so this belongs at
	 * the end of the view's life.
	 */
	public void onDestroy() {
		listView=null;
		if(adapter!=null){
			adapter.onDestroy();
			adapter=null;
		}
		
		onRefreshListener=null;
		onItemClickListener=null;
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	protected OnRefreshListener onRefreshListener;

	protected RelativeLayout header;
	private RelativeLayout headerinfo;


	private Animation reverseAnimation;

	protected TextView headerText;
	protected TextView headerTextUpdated;
	protected ImageView headerImage;
	protected int headerHeight;

	int hide_delay = 1000;
	int color_delay=1000;
	double color_token = 0;

	/**
	 * Colour the error flash in setError fades back to; Refresh replaces it with black or white to
	 * match the theme.
	 */
	int back_color =  getResources().getColor(R.color.pullrefresh);
	Drawable divider = getResources().getDrawable(R.drawable.razdelitel);

	/**
	 * Does nothing unless setRefreshed stored a handler. Otherwise it stops the work, collapses
	 * the header and restores the "updated" text that setRefreshed cleared.
	 */
	View.OnClickListener listener_stop = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (current_handler != null) {
				current_handler.Stop();
			} else {
				return;
			}

			onRefreshComplete();
			setDate(current_date);
		}
	};
	/**
	 * Start at -5 so the first onLayout always differs and FixSize applies a size.
	 */
	int cur_height = -5;
	int cur_width = -5;

	float prev_x = 0;
	float start_x = 0;
	float x = 0;
	float y = 0;
	boolean touchable = false;
	boolean bool_anim_enable = true;



	int headerImage_drawable = R.drawable.pull_arrow;

	private void init(Context context, AttributeSet attrs) {
		inflate(context, R.layout.pull_to_refresh, this);
		this.setOrientation(LinearLayout.VERTICAL);

		text_loading = (TextView) this.findViewById(R.id.text_pull_loading);
		text_loading.setVisibility(View.GONE);

		header = (RelativeLayout) findViewById(R.id.frame_pullheader);

		button_stop = (UiSettingButton) findViewById(R.id.button_pullstop);
		button_stop.setVisibility(INVISIBLE);

		headerinfo = (RelativeLayout) header
				.findViewById(R.id.frame_pullheaderinfo);
		headerText = (TextView) header
				.findViewById(R.id.pull_to_refresh_text);
		headerTextUpdated = (TextView) header
				.findViewById(R.id.pull_to_refresh_updated_at);
		headerImage = (ImageView) header
				.findViewById(R.id.pull_to_refresh_image);
		// The header is measured before any layout pass so headerHeight is known for the negative
		// padding below and for every height computed from it.
		measureView(header);
		headerHeight = header.getMeasuredHeight();



		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(R.id.list_pull);

		// Newer systems get over-scroll turned off through API8. Otherwise, if the list class has
		// a setEnableExcessScroll method, it is called reflectively, and any exception (such as no
		// such method) is ignored.
		if (Vova.Utils.getOsVersion() > 10 && !ProjectRelations.isBlackberry()) 
			API8.setOverScrollNever(listView);
		
		else if(!ProjectRelations.isBlackberry())
			try {
				Method myMethodName = listView.getClass().getMethod("setEnableExcessScroll", boolean.class);
				myMethodName.invoke(listView, false);
			} catch (Exception e) {

			}

	

		listView.setOnTouchListener(listViewOnTouchListener);
		
		
		
		footer =  new RelativeLayout(getContext());
		footer = (RelativeLayout) mInflater.inflate(R.layout.article_footer, null);
		listView.addFooterView(footer);
		setWillNotDraw(false);

		RelativeLayout empty = new RelativeLayout(getContext());

		listView.setEmptyView(empty);

		// The arrow turns half a circle in 250 ms when the pull passes the release point, and
		// reverseAnimation turns it back. fillAfter keeps it at its end angle.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(250);
		reverseAnimation.setFillAfter(true);

		// The negative top padding hides the header's base height, so only the extra height set by
		// setHeaderScroll shows. With extra 0 the header is out of view.
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(),
				getPaddingBottom());

		setHeaderScroll(0);

		if(ProjectRelations.isBlackScreen())
			this.setBackgroundColor(0xff000000);
		else
			this.setBackgroundColor(0xffffffff);
		

	}

	public void setDivider() {

		listView.setDivider(null);

	}

	private PullToRefreshAdapter adapter;

	/**
	 * Unregisters the previous wrapper, then wraps the new adapter. A null adapter puts
	 * AdapterGenre.AdapterNull on the list and turns pulling off until setUpdatable turns it back
	 * on; a non-null one leaves isUpdatable as it was.
	 */
	public void setAdapter(BaseAdapter adapter, Date Updated) {
		text_loading.setVisibility(View.INVISIBLE);
		
		Vova.Close(this.adapter);
		
		this.adapter = new PullToRefreshAdapter(adapter);
		if(adapter==null)
			listView.setAdapter(new AdapterGenre.AdapterNull());
		else
			listView.setAdapter(this.adapter);
		setDivider();
		this.setDate(Updated);
		
		if (adapter==null){
			isUpdatable = false;
			
		}
		resetHeader();
		
		
		// Any load-more footer is replaced by the empty footer and the auto-load scroll listener
		// is removed, so SetFooterOnClickListener must be called again after each new adapter.
		footer.removeAllViews();
		
		listView.setOnScrollListener(null);
		
		
		View.inflate(getContext(), R.layout.article_footer_null, footer);
      
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	ThreadTransanction.ThreadHandler current_handler;

	/**
	 * Enters REFRESHING, so new pulls are refused and a finger lift leaves the header alone.
	 * Clearing reset_key cancels a pending collapse from resetHeader.
	 */
	public void setRefreshed(ThreadTransanction.ThreadHandler handler) {
		state = REFRESHING;
		current_handler = handler;
		reset_key = 0;
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerTextUpdated.setText("");
		
		// For the "Search" genre with an empty query the header stays collapsed. Otherwise it
		// opens by headerHeight extra, so the status row shows in full.
		if (GenreSearch.SEARCH_QUERY != null
				&& GenreSearch.SEARCH_QUERY.equals("")
				&& Vova.GenresData.GetCurrentGenre() != null
				&&Vova.GenresData.GetCurrentGenre().GetId()
						.equals("Search"))

			setHeaderScroll(0);
		else
			animTo(headerHeight, 5);

		// The stop button only makes sense when there is a handler to stop.
		if (handler != null)
			button_stop.setVisibility(View.VISIBLE);
		else
			button_stop.setVisibility(View.INVISIBLE);
	}

	
	/**
	 * Same refreshing state as setRefreshed, but the progress shows through the centred loading
	 * text while the header stays collapsed, and no stop handler is set.
	 */
	public void setLoading() {
		state = REFRESHING;
		reset_key = 0;
		text_loading.setVisibility(View.VISIBLE);
		headerImage.clearAnimation();
		headerImage.setVisibility(View.INVISIBLE);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_loading_label);
		headerTextUpdated.setText("");
		
		
		setHeaderScroll(0);
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable hideHeaderRunnable3 = new Runnable() {
		@Override
		public void run() {
			hideHeader3();
		}
	};
	int offset_first=30;
	
	/**
	 * One animation step toward offset_date, the target extra height. bool_anim stays true while
	 * steps are pending, so animTo then only changes the target.
	 */
	private void hideHeader3() {
		int h = getH() - headerHeight;
		bool_anim = true;
		if (h == offset_date) {
			bool_anim = false;
			return;
		}

		// Moves a fixed fraction of the remaining distance. With anim_step 0.2 from 100 toward 0,
		// the steps give 80, 64, 52 and so on.
		h -= (int) ((h - offset_date) * anim_step);

		// When the truncated step is zero (from 3 toward 0, 3 × 0.2 = 0.6 becomes 0), the value is
		// nudged by one so the animation still ends.
		if (getH() - headerHeight == h) {
			if (getH() - headerHeight > offset_date) {
				h--;
			} else
				h++;
		}

		if (getH() - headerHeight > offset_date) {

			if (h < offset_date) {
				h = offset_date;
			}
		} else {

			if (h > offset_date) {
				h = offset_date;
			}
		}

		setHeaderScroll( h);
		// About 5 ms between steps; this stops only when h reaches offset_date at the top of a
		// later call.
		handler.postDelayed(hideHeaderRunnable3, 5);

	}

	/**
	 * Builds the "updated" line from how long ago the date is, using Date values built from
	 * millisecond counts as spans. The text switches to just now, minutes, hours, yesterday or a
	 * full date. A null date clears the text.
	 */
	void setDate(Date date) {
		current_date = date;
		if (date != null) {

			Date cur = new Date();
			Date min5 = new Date(1000 * 60 * 5);
			Date min60 = new Date(1000 * 60 * 60);
			Date h24 = new Date(1000 * 60 * 60 * 24);
			Date h48 = new Date(1000 * 60 * 60 * 24 * 2);

			Configuration config = getContext().getResources().getConfiguration();
			String newLang = config.locale.getLanguage();
			if (cur.getTime()-min5.getTime() <= date.getTime())
				headerTextUpdated.setText(getStr(R.string.up_updated)+" "+getStr(R.string.up_justnow));
			
			else if ((((cur.getTime() - min60.getTime()) < date.getTime()))) {
				// Whole minutes, truncated: 59 minutes 50 seconds gives 59.
				int l = (int) ((cur.getTime() - date.getTime()) / 1000 / 60);

				headerTextUpdated.setText( getStr(R.string.up_updated)+ " " +(getMinWord(l)));

			} else if (cur.getTime() - h24.getTime() < date.getTime()
					&& cur.getDay() == date.getDay()) {

				// Reached only for the same weekday within 24 hours; 90 minutes ago gives 1 hour.
				int l = (int) ((cur.getTime() - date.getTime()) / 1000 / 60 / 60);

				headerTextUpdated.setText(
						getStr(R.string.up_updated)+ " " +(getHourWord(l)));
			} else if (cur.getTime() - h48.getTime() < date.getTime()
					&& (cur.getDay() + 6) % 7 == date.getDay()) {

				// The previous check, (cur.getDay() + 6) % 7, is the weekday before today, so
				// Sunday (0) expects Saturday (6). Anything older falls through to the full date.
				CharSequence date_formated = android.text.format.DateFormat
						.format("kk:mm", date);

				String at = Q.getStr(R.string.up_at);
				headerTextUpdated.setText(
						getStr(R.string.up_updated) + " " +
						getStr(R.string.up_yesterday) + " " +(at.length() > 0 ? at + " " : "") + date_formated

				);
			} else {

				String at = Q.getStr(R.string.up_at);
				String article = Q.getStr(R.string.up_article);
				CharSequence date_formated = android.text.format.DateFormat
						.format("dd.MM.yyyy", date);
				CharSequence time_formated = android.text.format.DateFormat
						.format("kk:mm", date);
				headerTextUpdated

				.setText(
						getStr(R.string.up_updated) + " "
						+ (article.length() > 0 ? article + " " : "")
						+ date_formated + " "
						+ (at.length() > 0 ? at + " " : "")
						+ time_formated);

			}
		} else
			headerTextUpdated.setText("");
	}

	/**
	 * Runs only when there is an error and a date to return to. The header turns the alert colour,
	 * fades to back_color after color_delay, and then shows the date again. Each call draws a new
	 * color_token, and the delayed runnables check it, so a later setError or Refresh cancels
	 * them.
	 */
	public void setError(boolean bool_error,final Date getLastUpdate) {

		if (bool_error  &&  current_date!= null ) {
			color_token = Math.random();
			final double token = color_token;
			int c1 = getResources().getColor(R.color.pullrefresh_alert);
			int c2 = back_color;
			final TransitionDrawable dr =  new TransitionDrawable(new Drawable[]{new ColorDrawable(c1),
					new ColorDrawable(c2)});

			headerTextUpdated.setText(getStr(R.string.updated_error));

			header.setBackgroundColor(c1);
			
			// The first runnable fires at color_delay (1000 ms) and fades over hide_delay (1000
			// ms). The second restores the date at their sum, 2000 ms, when the fade has ended.
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					if(token != color_token)
						return;
					
					header.setBackgroundDrawable(dr);
					dr.startTransition(hide_delay);
				}
			}, color_delay);
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					if(token != color_token)
						return;
					setDate(getLastUpdate);
				}
			}, hide_delay+color_delay);
			


		}

	}

	public ListView getListView() {
		return listView;
	}

	

	/**
	 * The header sits outside the list, so indexes map straight to list rows, as in
	 * getListViewChildAt and getLastVisiblePosition.
	 */
	public void setSelection(int i) {
		listView.setSelection(i);

		
		
	
	}

	/**
	 * The wrapper reads the field at click time, so onDestroy or a later call changes what runs
	 * without setting a new list listener.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				 if (PullToRefresh.this.onItemClickListener != null) {
			            PullToRefresh.this.onItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			        }
				
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public int getFirstVisiblePosition() {
		return listView.getFirstVisiblePosition();
	}

	public int getLastVisiblePosition() {
		return listView.getLastVisiblePosition();
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	/**
	 * Returns the caller's adapter, not the wrapper, or null if none was set.
	 */
	public BaseAdapter getAdapter() {
		return adapter != null ? adapter.getInnerAdapter() : null;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		listView.setOnScrollListener(onScrollListener);
	}

	public boolean isListViewShown() {
		return listView.isShown();
	}

	public View getListViewChildAt(int i) {
		return listView.getChildAt(i);
	}

	public void setEmptyView(View emptyView) {
		listView.setEmptyView(emptyView);
	}

	

	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		// touches are handled by the list view's own listener
	}

	/**
	 * Replaces the footer content with the load-more row. With automatic loading on, a scroll
	 * listener calls the same click listener whenever the last row is on screen.
	 */
	public void SetFooterOnClickListener(final View.OnClickListener listener) {
		
	
		
		footer.removeAllViews();
		inflate(getContext(),R.layout.article_footer, footer);
		footer.setOnClickListener(listener);
		
		TextView textView = (TextView) footer.findViewById(R.id.textView_foot);
		textView.setVisibility(View.VISIBLE);
		textView.setText(ProjectRelations.getLoadDownText());
		if(ProjectRelations.isLoadDownAuto())
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				
			}

			@Override
			public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Visible rows reaching the total count means the footer (which counts as a row)
				// is showing.
				if (visibleItemCount + firstVisibleItem
						== totalItemCount) {
					listener.onClick(footer);
				}
			}
		});
	}

	/**
	 * Stops automatic loading by removing the scroll listener and shows the footer text again so
	 * the user can tap. Missing footer views are caught.
	 */
	public void onAddError() {
		try{
		listView.setOnScrollListener(null);
		((ProgressBar) footer.findViewById(R.id.progressBar_foot)).setVisibility(View.INVISIBLE);
		((TextView) footer.findViewById(R.id.textView_foot)).setVisibility(View.VISIBLE);
		}catch(Exception ex){ex.printStackTrace();}
	}
	
	public void onAddComplete() {
		
	

	}

	/**
	 * Called from each layout with this view's size. When the size changes, the list is given
	 * exactly that width and height.
	 */
	private void FixSize(final int w,final  int h) {
		try {
			if (cur_height != h || cur_width != w) {
				cur_height = h;
				cur_width = w;

				// Posted so the new layout params are applied after the current onLayout pass and
				// not during it.
				listView.post(new Runnable(){

					@Override
					public void run() {
						try {
							if (lp_listview == null)
								lp_listview = new LayoutParams(w, h);

							lp_listview.width = w;
							lp_listview.height = h;

							listView.setLayoutParams(lp_listview);
							bool_set_static_height = true;

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}});
			}
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Height is exact when the header's layout height is positive. Otherwise it is unspecified so
	 * the header reports its natural height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	public void SetTouchable(boolean b) {
		touchable = b;

	}

	/**
	 * Id of the pending delayed collapse posted by resetHeader. Any touch move or refresh sets it
	 * to 0, which makes that collapse skip.
	 */
	int reset_key = 0;

	/**
	 * Returning false hands the event to the list for normal scrolling and clicks. While the view
	 * is disabled, every event is consumed.
	 */
	private boolean onListViewTouch2(View view, MotionEvent event) {
		if (!isEnabled()) {
			return true;
		}

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			bool_anim_enable = false;
			initializeYsHistory();
			startY = -1;
			start_x = prev_x;
			x = event.getX();
			y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			updateEventStates(event);
			bool_anim_enable = false;
			reset_key = 0;

			// The first move that counts as a pull records the header height and the raw Y at that
			// moment; pullDown measures later moves from them.
			if (isPullingDownToRefresh() && startY == -1) {
				headerImage.setImageResource(headerImage_drawable);
				headerImage.setVisibility(View.VISIBLE);
				setDate(current_date);
				if (startY == -1) {
					startH = getH();
					startY = event.getRawY();
				}
				return true;
			}
			// Once started, the pull keeps tracking even if the finger moves up again, until the
			// finger lifts.
			if (startY != -1 && !listView.isPressed()) {

				pullDown(event, startY);
				return true;
			}

			break;

		case MotionEvent.ACTION_UP:
			bool_anim_enable = true;
			startY = -1;
			// The state stays RELEASE_TO_REFRESH after the callback; the listener is expected to
			// call setRefreshed, setLoading or onRefreshComplete.
			if (state == RELEASE_TO_REFRESH) {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
				return true;
			} else if (state == REFRESHING) {

			} else {
				ensureHeaderPosition();

			}
			// A mostly sideways movement (more than 20 px across, under 20 px vertically) is
			// consumed so the list does not treat the lift as a click.
			if (Math.abs(event.getX() - x) > 20
					&& Math.abs(event.getY() - y) < 20) {
				return true;
			}

			break;

		default:
			bool_anim_enable = false;
			break;
		}
		return false;
	}

	/**
	 * Returns to PULL_TO_REFRESH, hides the arrow and progress, resets the footer and stop button,
	 * and makes the wrapper notify the list.
	 */
	private void resetHeader() {

		headerImage.setVisibility(View.INVISIBLE);
		header.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				View.INVISIBLE);
		try{
			((ProgressBar) footer.findViewById(R.id.progressBar_foot)).setVisibility(View.GONE);
			((TextView) footer.findViewById(R.id.textView_foot)).setVisibility(View.VISIBLE);
			}catch(Exception ex){}

		state = PULL_TO_REFRESH;
		headerinfo.setVisibility(View.VISIBLE);

		// With a known date, the header opens to a 20 dp strip so the "updated" text shows. It
		// collapses after 2 s unless a touch or refresh changed reset_key first.
		if (isUpdatable && current_date != null) {
			final int key = (int) (Math.random() * 1000);
			reset_key = key;
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					if (reset_key == key)
						animTo(0,  5);

				}}, 2000);
			animTo((int)(20*getResources().getDisplayMetrics().density), 5);

		} else {
			animTo(0,  5);
		}
		button_stop.setVisibility(View.INVISIBLE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerImage.clearAnimation();
		if(adapter!=null)
			adapter.setRefreshed(false);
	}

	/**
	 * Extra height is the height when the pull began, minus headerHeight, plus the finger's travel
	 * scaled down: half on a phone in landscape, a third otherwise.
	 */
	protected void pullDown(MotionEvent event, float start) {
		double h = startH - headerHeight;

		double touch_y = event.getRawY() - startY;

		// Example: starting collapsed with headerHeight 60, a 300 px drag in portrait gives 99.
		// That is past 60, so the state becomes RELEASE_TO_REFRESH.
		int header_y = (int) (h + touch_y
				* (Vova.Utils.IsPhone() && !Vova.Utils.IsPortrait() ? 0.5 : 0.33)
				);
		setHeaderScroll(header_y);

		// The arrow animation runs only on a state change, not on every move.
		if ((state==PULL_TO_REFRESH) && (header_y - headerHeight) > 0) {
			state = RELEASE_TO_REFRESH;

			headerText.setText(R.string.pull_to_refresh_release_label);
			headerImage.clearAnimation();
			headerImage.startAnimation(flipAnimation);
		} else if (state == RELEASE_TO_REFRESH
				&& (header_y - headerHeight) <= 0) {
			state = PULL_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerImage.clearAnimation();
			headerImage.startAnimation(reverseAnimation);
		}

	}

	public boolean IsUpdating() {
		return state == REFRESHING;
	}

	/**
	 * The gesture state: pulling, past the release point, or refreshing until the header is reset.
	 */
	private static final int PULL_TO_REFRESH = 0;
	protected static final int RELEASE_TO_REFRESH = 1;
	protected static final int REFRESHING = 2;

	protected int state = PULL_TO_REFRESH;
	private Animation flipAnimation;

	protected float startY = -1;
	protected float startH = -1;

	boolean isUpdatable=true;

	/**
	 * Full header height including the headerHeight base hidden by padding.
	 */
	private int getH() {
		return header.getLayoutParams().height;
	}

	/**
	 * The extra height is clamped at 0 so the header never shrinks below its base. One params
	 * object is reused for every call.
	 */
	private void setHeaderScroll(int y) {

		if (y < 0)
			y = 0;


		if(lp_header==null)
			lp_header =	new LayoutParams(	header.getLayoutParams());
		lp_header.height = (headerHeight + y);
		header.setLayoutParams(lp_header);

	}

	/**
	 * The Y positions of the last three moves, oldest first. Zero marks a slot not filled since
	 * the finger went down.
	 */
	private static final int EVENT_COUNT = 3;
	private float[] lastYs = new float[EVENT_COUNT];
	private boolean canPullDownToRefresh = true;

	protected void initializeYsHistory() {
		for (int i = 0; i < EVENT_COUNT; ++i) {
			lastYs[i] = 0;
		}
	}

	/**
	 * Shifts the window and stores the Y in this view's coordinates by adding the list's top.
	 */
	protected void updateEventStates(MotionEvent event) {
		for (int i = 0; i < EVENT_COUNT - 1; ++i) {
			lastYs[i] = lastYs[i + 1];
		}
		float y = event.getY();
		int top = listView.getTop();

		lastYs[EVENT_COUNT - 1] = top + y;

	}

	/**
	 * A pull starts only when the list is at its top, the finger has been moving down, no refresh
	 * is running, and the wrapped adapter is not empty and allows updating.
	 */
	protected boolean isPullingDownToRefresh() {
		return canPullDownToRefresh && state != REFRESHING && isIncremental()
				&& isFirstVisible() && adapter != null
				&& adapter.isAbleToPullToRefresh();
	}

	/**
	 * An empty list counts as at the top. Otherwise the first row must be showing with its top
	 * exactly at the list's edge.
	 */
	private boolean isFirstVisible() {
		if (listView.getCount() == 0) {
			return true;
		} else if (listView.getFirstVisiblePosition() == 0) {

			return listView.getChildCount() > 0
					&& listView.getChildAt(0).getTop() == 0;
		}
		return false;
	}

	private boolean isIncremental() {

		return isIncremental(0, 2);
	}

	/**
	 * Needs both slots filled, so after a finger down the third move is the earliest that can
	 * start a pull.
	 */
	private boolean isIncremental(int iIndex, int iCur) {
		return lastYs[iIndex] != 0 && lastYs[iCur] != 0
				&& lastYs[iIndex] < lastYs[iCur];
	}

	public void ensureHeaderPosition() {
		startY = -1;
		animTo(0, 5);

	}

	int offset_date = 0;
	boolean bool_anim = false;

	double anim_step = 5;

	/**
	 * A step of 5 means each hideHeader3 call covers a fifth of the remaining distance.
	 */
	protected void animTo(int to, int step) {

		anim_step = 1.0 / step;
		offset_date = to;
		if (bool_anim == false) {
			hideHeader3();
		}

	}
	boolean bool_set_static_height = false;
	/**
	 * After the normal layout, the loading text is centred over the whole view and the list is
	 * sized to it.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		int w = text_loading.getMeasuredWidth();
		int h = text_loading.getMeasuredHeight();
		int left = (r - l - w) / 2;
		int top = (b - t - h) / 2;
		text_loading.layout(left, top, left + w, top + h);
		FixSize(r - l, b - t);
	}

	/**
	 * A null value turns pulling off.
	 */
	public void setUpdatable(Boolean isUpdatable) {
		
		if( isUpdatable == null)
			this.isUpdatable = false;
		else
		this.isUpdatable = isUpdatable;


	}

	/**
	 * Shows the footer's progress bar in place of its text while more items load.
	 */
	public void onAddUpdate() {
		((ProgressBar) footer.findViewById(R.id.progressBar_foot)).setVisibility(View.VISIBLE);
		((TextView) footer.findViewById(R.id.textView_foot)).setVisibility(View.INVISIBLE);
	}

	public void setNoAddUpdate() {

		footer.removeAllViews();
		listView.setOnScrollListener(null);
		View.inflate(getContext(), R.layout.article_footer_null, footer);
		
	}

	/**
	 * Forwards every call to the caller's adapter and passes its data changes on to the list. It
	 * also reports pinned section types for PinnedSectionListView.
	 */
	public class PullToRefreshAdapter extends BaseAdapter
	implements Vova.IClosable,PinnedSectionListView.PinnedSectionListAdapter{
		public PullToRefreshAdapter(BaseAdapter adapter) {
			onDestroy();

			if (adapter != null) {
				adapterSetObserver = new AdapterSetObserver();
				adapter.registerDataSetObserver(adapterSetObserver);
				this.adapter = adapter;
			}
		}

		/**
		 * With no inner adapter pulling is allowed; with an empty one it is refused. Either way
		 * isUpdatable must be true.
		 */
		public boolean isAbleToPullToRefresh() {

			return !(adapter != null && adapter.getCount() == 0)
					&& PullToRefresh.this.isUpdatable;
		}

		/**
		 * When 1, position 0 is a blank placeholder row with its own view type. It starts at 0 and
		 * this class never changes it, so positions map one to one.
		 */
		private int offset = 0;

		/**
		 * The value is not read. Each call notifies observers so the list rebinds its rows.
		 */
		public void setRefreshed(boolean value) {

			notifyDataSetChanged();

		}

		private BaseAdapter adapter;
		/* приёмник с адаптированнного адаптера(если не используется, то напрасно) */
		private AdapterSetObserver adapterSetObserver;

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

			return ((position == 0) && offset == 1) || adapter == null ? false
					: adapter.isEnabled(position - offset);
		}

		@Override
		public int getCount() {
			return adapter != null ? adapter.getCount() + offset : 0;
		}

		/**
		 * One type more than the inner adapter, so the placeholder's type id (the inner count)
		 * never clashes with the inner types.
		 */
		@Override
		public int getViewTypeCount() {
			return adapter != null ? adapter.getViewTypeCount() + 1 : 1;
		}
		
		@Override
		public int getItemViewType(int position) {
			return adapter == null ? 0 : ((position == 0) && offset == 1) ? 
					 adapter.getViewTypeCount() :adapter.getItemViewType(position-offset); 
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			return ((position == 0) && offset == 1) || adapter == null ? convertView == null ? new RelativeLayout(
					getContext()):convertView : adapter.getView(position- offset, convertView, parent);
		}

		@Override
		public Object getItem(int position) {

			return ((position == 0) && offset == 1) || adapter == null ? null
					: adapter.getItem(position - offset);
		}

		@Override
		public long getItemId(int position) {

			return ((position == 0) && offset == 1) || adapter == null ? 0
					: adapter.getItemId(position - offset);
		}

		/* обработчик с адаптированнного адаптера(если не используется, то напрасно) */
		private class AdapterSetObserver extends DataSetObserver {
			@Override
			public void onChanged() {
				PullToRefreshAdapter.this.notifyDataSetChanged();

			}

			@Override
			public void onInvalidated() {
				PullToRefreshAdapter.this.notifyDataSetInvalidated();
			}
		}

		/**
		 * Unregisters the wrapper from the inner adapter, which setAdapter does through Vova.Close
		 * before wrapping a new one. Errors are swallowed.
		 */
		@Override
		public void Close() {
			try {

				if (adapter != null && adapterSetObserver != null) {
					adapter.unregisterDataSetObserver(adapterSetObserver);
				}
			} catch (Exception ex) {
			}
		}

		/**
		 * An inner adapter that is null or does not implement the pinned-section interface makes
		 * the call throw, which is read as not pinned.
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			try {
				return ((PinnedSectionListView.PinnedSectionListAdapter)adapter).isItemViewTypePinned(viewType);
			} catch (Exception ex) {
			}
			
			return false;
		}

	}

	/**
	 * Applies the black or white theme to the colours, arrow, divider, list selector and stop
	 * button, and gives the header a TitleDrawable background.
	 */
	public void Refresh() {
		// Zeroing the token makes the pending setError runnables skip, so an old fade cannot cover
		// the new theme.
		color_token = 0;
		if (ProjectRelations.isBlackScreen()) {
			back_color = 0xff000000;
			
			headerImage_drawable = R.drawable.strelka_pull;
			headerTextUpdated.setTextColor(0xffffffff);
			listView.setCacheColorHint(0xff000000);
			headerText.setTextColor(0xffffffff);
			divider = getResources().getDrawable(R.drawable.razdelitel_black);
			
			this.setBackgroundColor(0xff000000);
			listView.setSelector(R.drawable.button_highlight);

			button_stop.SetValues(R.drawable.pull_refresh_cancel_white,
					R.drawable.pull_refresh_cancel_white, listener_stop);

		} else {
			divider = getResources().getDrawable(R.drawable.razdelitel);
			

			
			back_color =0xffffffff;

			headerImage_drawable = R.drawable.pull_arrow;
			headerTextUpdated.setTextColor(0xff000000);
			headerText.setTextColor(0xff000000);
			listView.setCacheColorHint(0xffffffff);

			this.setBackgroundColor(0xffffffff);
			listView.setSelector(R.drawable.article_list_selector);

			button_stop.SetValues(R.drawable.pull_refresh_cancel,
					R.drawable.pull_refresh_cancel, listener_stop);

		}
		
		header.findViewById(R.id.frame_pull_divider).setBackgroundDrawable(
				divider);

		header.setBackgroundDrawable(new TitleDrawable());
	
		// While refreshing the arrow is hidden, so its image is left until the next pull shows it.
		if (state != REFRESHING) {
			headerImage.clearAnimation();
			headerImage.setBackgroundResource(headerImage_drawable);
		}

		setDivider();

	}

	String getStr(int id) {
		return getContext().getString(id);
	}

	/**
	 * Picks the minutes string by number and fills it with String.format. For Russian it uses the
	 * last one and last two digits; elsewhere it is singular only for 1.
	 */
	String getMinWord(int l) {
		Configuration config = getContext().getResources().getConfiguration();
		String newLang = config.locale.getLanguage();
		String slovo;

		int z = l % 10;

		if (newLang.equals("ru")) {
			int c = l % 100;
			boolean d = (c >= 10 && c < 20);

			// Russian rules: 1, 21, 31 take the "one" form; 11 to 14 and endings 5 to 9 or 0 take
			// "many"; 2, 3, 4, 22 and the like take "some".
			if ((z == 1) && !d)
				slovo = getStr(R.string.up_minsone);
			else if ((z >= 5 || z == 0) || d)
				slovo = getStr(R.string.up_minsmany);
			else
				slovo = getStr(R.string.up_minssome);

		} else {
			if (l == 1) {
				slovo = getStr(R.string.up_minsone);
			} else {
				slovo = getStr(R.string.up_minssome);
			}
		}

		return String.format(slovo, l);
	}

	/**
	 * Same plural choice as getMinWord, for hours and with the hour string resources.
	 */
	String getHourWord(long l) {
		Configuration config = getContext().getResources().getConfiguration();
		String newLang = config.locale.getLanguage();
		String slovo;
		int z = (int) (l % 10);

		if (newLang.equals("ru")) {
			int c = (int) (l % 100);
			boolean d = (c >= 10 && c < 20);

			if ((z == 1) && !d)
				slovo = getStr(R.string.up_hoursone);
			else if ((z >= 5 || z == 0) || d)
				slovo = getStr(R.string.up_hoursmany);
			else
				slovo = getStr(R.string.up_hourssome);

		} else {
			if (l == 1) {
				slovo = getStr(R.string.up_hoursone);
			} else {
				slovo = getStr(R.string.up_hourssome);
			}
		}

		return String.format(slovo, l);
	}




	
}
