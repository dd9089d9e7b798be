/*
 * Shows a swipeable series of articles inside a RelativeLayout. The layout has a header bar with
 * favourite and share icons, a ViewPager of article pages above a banner, and a thin scroll
 * indicator drawn in its own overlay window. The pager is built lazily in onAttachedToWindow,
 * which returns at once when a pager already exists. Font changes, Resume and onUpdate rebuild it
 * by removing the pager, nulling it, zeroing h and calling onAttachedToWindow again. The selected
 * article is shared through Vova.GenresData, and each page selection updates it, records
 * analytics, marks the article read, refreshes the favourite icon and fills the two menu entries
 * of the hosting ActivityContent.
 */
package ru.belrolia.reader3.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import dordanex.AbstractData;
import dordanex.AbstractGenre;
import dordanex.ActivityContent;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.activity.ActivityOneArticle;
import ru.belrolia.reader3.activity.ActivityStart;
import ru.belrolia.reader3.adapter.AdapterPageArticle;
import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.genre.GenreFav;
import ru.belrolia.reader3.genre.GenreMyNews;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiBarContent;

import ua.com.belrolia.R;

import ui.UiBanner;

public class ContentArticle extends RelativeLayout implements AbstractGenre.IContent, Vova.IClosable {
	static protected final int TWITTER_AUTH_REQUEST = 2;
	
	/**
	 * Saved scroll state: i is the page index and y is the value that page reported through
	 * ISaveInstance.
	 */
	public static class SaveObject {
		public int i;
		public int y;
	}
	
	/**
	 * Implemented by page views whose integer state is captured by onSaveInstance and handed back
	 * through the adapter.
	 */
	public interface ISaveInstance {

		int GetSaveInstance();

		void SetSaveInstance(Integer state_value);
	}
	
	/**
	 * Set by RestoreInstance and read at the next pager build, where it clears is_first_open and
	 * seeds the adapter's saved position and value.
	 */
	SaveObject save_instance;
	ViewPager pager;
	ArrayList<DataArticle> mList;
	AdapterPageArticle adapter;
	/**
	 * Analytics session for the article on screen; it is stopped before a new one starts on each
	 * page selection.
	 */
	FlurryStat.DataFlurryArticle current_flurry;
	
	// поля для заголовка
	private UiBarContent ui_barcontent;
	ImageView icon_menu;
	ImageView icon_fav;
	ImageView icon_social;
	RelativeLayout frame_contentmenu;

	TextView title, desc;
	boolean is_first_open = true;
	/**
	 * Whether the current article is in favourites; SetIconFav turns it into the filled or empty
	 * star.
	 */
	Boolean containfav=true;
	/**
	 * h and w hold the last nonzero size seen by onLayout, and rebuilds reset h to 0 so the next
	 * layout reapplies the pager's params. cur_font remembers the font size the pager was built
	 * with, so Resume can detect a change.
	 */
	int h=-2, w=-2, current_pos, cur_font = 0;
	
	/**
	 * Static flags shared by all instances: IS_WIDGET marks an open from the widget and is cleared
	 * after the first page is logged. IS_LOCKED_SWITCH makes the pager ignore touches, so pages
	 * cannot be swiped.
	 */
	public static boolean IS_WIDGET = false;
	public static boolean IS_LOCKED_SWITCH = false;
	UiBanner banner;
	public ContentArticle(Context context, AbstractGenre genre, DataArticle article, ArrayList<DataArticle> list) {
		super(context);
		inflate(context, R.layout.content_article, this);
		mList = list;
		frame_contentmenu = (RelativeLayout)findViewById(R.id.frame_contentmenu);
		// Each new article screen replaces the ActivityOneArticle navigation stack with a single
		// MAIN entry for the opening article, dropping any earlier entries.
		ActivityOneArticle.stack=new ArrayList<ActivityOneArticle.StackItem>();
		ActivityOneArticle.StackItem item = new ActivityOneArticle.StackItem(); 
		item.title = article.title;
		item.activity = ActivityContent.Self();
		item.type = ActivityOneArticle.StackItemType.MAIN;
		item.SetDataType(article.type);
		ActivityOneArticle.stack.add(item);
		
		// With the panel hidden, the header menu frame leaves the layout, and the pager is later
		// laid out without the header's top margin.
		if(Loader.Self().IsHidePanel()){
			findViewById(R.id.frame_contentmenu).setVisibility(GONE);		
		}
	
		ui_barcontent = (UiBarContent) findViewById(R.id.ui_barcontent);
		icon_fav = (ImageView)findViewById(R.id.icon_contentfav);
		icon_social = (ImageView)findViewById(R.id.icon_contentsocial);
		// The share icon starts hidden; the pager build shows it and hides the menu icon instead.
		icon_social.setVisibility(GONE);
		icon_menu = (ImageView)findViewById(R.id.icon_contentmenu);
		ui_barcontent.SetText(genre.GetName().toUpperCase());
	
		banner = (UiBanner) findViewById(R.id.banner);
		if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
			setBackgroundColor(Color.BLACK);
		} else {
			setBackgroundColor(Color.WHITE);
		}
	}
		
	/**
	 * Releases the adapter and each current page through Vova.Close, then swaps in an empty
	 * adapter before removing views, so the pager no longer refers to the old pages. It finally
	 * drops the list, banner and adapter references. Close must run after the pager has been
	 * built, since its adapter is read before the null check.
	 */
	public void Close() {
		Vova.Close(pager.getAdapter());
		try{
			int count = pager.getChildCount();
			for (int i= 0; i< count; i++){
				Vova.Close(pager.getChildAt(i));
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		if (pager != null) {
			pager.setAdapter(new PagerAdapter() {
				public int getCount() { return 0; }
				public boolean isViewFromObject(View v, Object o) { return false; }
			});
			pager.removeAllViews();
			try{
				removeView(pager);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		pager = null;
		mList = null;
		banner = null;
		adapter = null;
	}
	
	/**
	 * Reapplies the pager's layout params only when the height or width changed to a nonzero
	 * value, for example after a rebuild set h to 0. The new params fix the pager width to r - l
	 * and keep it above the banner, adding the header height as top margin unless the panel is
	 * hidden. They are posted rather than set here, so the layout request they cause comes after
	 * this pass finishes.
	 */
	@SuppressLint("DrawAllocation") @Override protected void onLayout(boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		if (
				((h != b - t && b - t != 0) ||
				(w != r - l && r - l != 0)) && pager != null
		) {
			h = b - t;
			w = r - l;
			if (pager != null) pager.post(new Runnable() {
				@Override public void run() { try {
					if(Loader.Self() != null && Loader.Self().IsHidePanel()){
						pager.setLayoutParams(new RelativeLayout.LayoutParams(r - l, LayoutParams.MATCH_PARENT) {{ addRule(ABOVE, R.id.banner); }});		
					}else{
						pager.setLayoutParams(new RelativeLayout.LayoutParams(r - l, LayoutParams.MATCH_PARENT) {{ addRule(ABOVE, R.id.banner); topMargin = (int) getResources().getDimension(R.dimen.main_genreheight); }});
					}
				} 
				catch (Exception e) {}
				}
			});
		}
	}
	@Override protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pager != null)
		{
			return;
		}
		
		// Records the font size this build uses; Resume compares the loader's current value
		// against it.
		cur_font = Loader.Self().getFontSizeArticles();
					
		// Spins the star once over 500 ms, flips containfav, then removes the current article from
		// favourites or adds it. When the current genre is the favourites genre, the hosting
		// activity is finished after the change.
		final OnClickListener favListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				try {
					RotateAnimation anim = new RotateAnimation(0f, 360f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					anim.setDuration(500);
					icon_fav.startAnimation(anim);
					containfav = !containfav;
					SetIconFav();
					if (containfav == false) {						
						Loader.Self().DeleteFromFavorites(getContext(), (DataArticle) Vova.GenresData.GetCurrentData());
					} else {						
						Loader.Self().SaveToFavorites(getContext(), (DataArticle) Vova.GenresData.GetCurrentData());
					}
					
					adapter.notifyDataSetChanged();
					if ((Vova.GenresData.GetCurrentGenre() != null) && (Vova.GenresData.GetCurrentGenre() instanceof GenreFav)) {
						try {
							((Activity) v.getContext()).finish();
						} catch (Exception e) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				if(Vova.GenresData.GetCurrentGenre() instanceof GenreFav){
					try {
						((Activity) v.getContext()).finish();
					} catch (Exception e) {
					}		
				}
			}
		};
			
		// With the newer sharing flow a share dialog is started. Otherwise a plain-text
		// ACTION_SEND intent carries the title as subject and, as body, the URI-decoded title and
		// link separated by a blank line; the share is logged as "Other".
		final OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				if (!Loader.IS_OLD_SHARING) {
					Starter.DialogShareActivity(getContext(), (DataArticle)Vova.GenresData.GetCurrentData());
				} else {
					try {
						DataArticle article = (DataArticle) Vova.GenresData.GetCurrentData();
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
						final String s = Uri.decode(article.title + "\n\n" + article.link);
						sendIntent.putExtra(Intent.EXTRA_TEXT, s);
						sendIntent.setType("text/plain");
						FlurryStat.ArticleShare(article, "Other");
						ActivityContent.Self().startActivity(sendIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};
		
		// When ActivityMain.Self() is null, the start activity is launched with IS_NO_WAIT set and
		// exit cleared before this activity finishes. Otherwise the activity simply finishes.
		ui_barcontent.SetOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ActivityMain.Self()==null)
					ContentArticle.this.post(new Runnable() {
						@Override
						public void run() {
							Log.w("exit", "exit = false ActivityContent");
							ActivityMain.exit = false;
							ActivityStart.IS_NO_WAIT = true;
							Intent i = new Intent(ActivityContent.Self(), ActivityStart.class);
							ActivityContent.Self().startActivity(i);
							ActivityContent.Self().finish();
						}
					});
				else
					ActivityContent.Self().finish();
			}
		});
		
		icon_fav.setOnClickListener(favListener);
		icon_social.setOnClickListener(shareListener);

		
		icon_menu.setVisibility(GONE);
		icon_social.setVisibility(VISIBLE);

		int current_index = 0;
		{
			int idx=0;
			// Two entries with empty names and no listeners are created here; onPageSelected fills
			// entry 0 with share and entry 1 with font size, so this order must match those
			// indexes.
			ActivityContent.Self().menuList = new ArrayList<ActivityContent.ContentMenuItem>();
			ActivityContent.Self().menuList.add(new ActivityContent.ContentMenuItem("", R.drawable.ic_menu_share, null));
			ActivityContent.Self().menuList.add(new ActivityContent.ContentMenuItem("", R.drawable.ic_menu_sort_by_size, null));			
			
			// Finds the index of the current article by id in the adapter's list; if no id
			// matches, the pager opens at index 0.
			adapter = new AdapterPageArticle(getContext(), mList);
			for (AbstractData data : adapter.mList) {
				if (data.getId().equals(Vova.GenresData.GetCurrentData().getId())) {
					current_index = idx;
					break;
				}
				idx++;
			}
		}
		// With a restored state, is_first_open is cleared so the first selection is logged as
		// "Swipe" rather than by its entry source. The adapter also receives the saved position
		// and value.
		if (save_instance != null) {
			is_first_open = false;
			try{
				adapter.state_pos = save_instance.i;
				adapter.state_value = save_instance.y;
			}catch(Exception e){}
		}
		// ViewPager that honours IS_LOCKED_SWITCH and draws a position indicator in a separate
		// window. The indicator is added to the WindowManager on attach and removed on detach,
		// moved on every scroll, and faded out after each move.
		pager = new ViewPager(ActivityContent.Self()) {

			// hideRunnable repeats hide through a handler on the main looper until the fade ends.
			private Runnable hideRunnable = new Runnable() {@Override	public void run() { hide(); }};
			Handler handler = new Handler(Looper.getMainLooper());
			// left is the last scroll offset given to refreshWindow. w holds this pager's last l -
			// r and starts at -3, so the first layout always triggers a refresh.
			int left, w = -3;
			@Override public boolean onInterceptTouchEvent(MotionEvent event){
				if(!IS_LOCKED_SWITCH){
					try {
						return super.onInterceptTouchEvent(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			}

			 @Override 
			 public boolean onTouchEvent(MotionEvent evt) {
				 if(!IS_LOCKED_SWITCH){
					 return super.onTouchEvent(evt);
				 }
				 return false;
			 }
			 // initWindow has to come before refreshWindow, which returns early while the overlay
			 // view r is null.
			 @Override protected void onAttachedToWindow() { 
				 initWindow();	
				 refreshWindow(0, 0);
				 super.onAttachedToWindow();
			 }
		   // Clearing bool_w_init lets the next attach create and add a fresh overlay.
		   @Override protected void onDetachedFromWindow() {    
			   	bool_w_init=false;
			   	try {
			    	if(r != null)
			    		windowManager.removeView(r);
			    } catch (Exception e) { ThreadTransanction.BAssert.log("AltGallery destroy: " + e.getMessage()); }
			   	super.onDetachedFromWindow();
		   }
			@Override public void setAdapter(PagerAdapter adapter) { super.setAdapter(adapter); }
			@Override protected void onLayout(boolean changed, int l, int t, int r, int b) { 
				super.onLayout(changed, l, t, r, b);
				// Any change of width repositions the indicator for the current page.
				if (w != l - r) {
					w = l - r;  
					refreshWindow(getCurrentItem(), 0);
				}
			}
			
			RelativeLayout r;
			android.view.WindowManager.LayoutParams mWindowParams;
			android.view.WindowManager windowManager;
			boolean bool_w_init = false, bool_new_refresh = false;
		    float alpha = 1;
			// Lowers alpha by 0.05 every 20 ms, about twenty steps from opaque, tinting the
			// overlay with the foreground color. While left is nonzero the page is mid-drag and
			// alpha is reset to 1, so the indicator stays visible during a swipe. bool_new_refresh
			// is true while the loop runs and false once alpha reaches 0, which stops
			// refreshWindow from starting a second loop.
			void hide() {
				try{
					if(alpha > 0) {
						bool_new_refresh = true;
						alpha -= 0.05;
						if (left != 0) alpha = 1;
						int c = getResources().getColor( R.color.foreground);
						r.setBackgroundColor(Color.argb((int) (255*alpha), Color.red(c), Color.green(c), Color.blue(c)));
						windowManager.updateViewLayout(r, mWindowParams);
						handler.postDelayed(hideRunnable, 20);
					} else bool_new_refresh = false;
				} catch (Exception e){}
			}
			// The negated pixel offset makes the indicator follow the drag.
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				refreshWindow(position, -positionOffsetPixels);
			}
			
			// Places the indicator, hiding it when the pager has no width or fewer than two pages.
			// Its width is the larger of 30 dp and width/count, and its x slides across width -
			// min_w over the pages. Example: width 1080, 4 pages and density 3 give min_w =
			// max(90, 270) = 270. Page 1 with l = 0 puts x 810·1/3 = 270 past the left edge, and l
			// = -540 (half a swipe) adds 810·540/3240 = 135, giving 405.
			void refreshWindow(int i, int l) { 
			   if (r == null || w == 0 || getAdapter() == null) return;
			   try {     	
			    	left = l;
			    	int width = getMeasuredWidth();
					int count = getAdapter().getCount();
					if (width == 0 || count < 2) { 
						r.setVisibility(View.INVISIBLE); 
					} else {
						r.setVisibility(View.VISIBLE); 
						int min_w = (int) (30 * getResources().getDisplayMetrics().density);
						if (min_w < width/count) min_w = width / count;
						int draw_width = (width-min_w)/count; 
						int [] mass = {0, 0, 0, 0};
						getLocationInWindow(mass);
						mWindowParams.x = mass[0] + (width - min_w) * i / (count-1) - ((width - min_w) * l)/((count-1) * width);   	
						mWindowParams.y = mass[1];  
						mWindowParams.height = (int) getResources().getDimension(R.dimen.scrollbar_size);  
						mWindowParams.width = min_w; 
						
						// An out-of-range x is clamped. Past the left edge, the width shrinks by
						// the overshoot and x is pinned to the edge; past the right end, the width
						// shrinks to what remains up to the edge.
						if (mWindowParams.x < mass[0]) {
							mWindowParams.width -= mass[0] - mWindowParams.x;
							mWindowParams.x = mass[0]; } 
						else if (mWindowParams.x > mass[0] + width - min_w) 
							mWindowParams.width = -mWindowParams.x + mass[0] + width;
						windowManager.updateViewLayout(r, mWindowParams);  
						// Starts a fade only when none is running; a running loop keeps its own
						// alpha.
						if(!bool_new_refresh) {
							alpha = 1;
							hide();
						} } }
			   catch (Exception e) { 
				   e.printStackTrace(); 
				   if (r != null) {
					   try {
						   r.setBackgroundColor(Color.argb(0, 0, 0, 0));
						   windowManager.updateViewLayout(r, mWindowParams);
					   } catch (Exception e2) { e2.printStackTrace(); } } }
			}  
			
			// Creates the overlay once per attach. It is a transparent RelativeLayout in its own
			// window that takes neither focus nor touches and is anchored top-left. Its starting
			// position and size are placeholders that refreshWindow replaces.
			void initWindow() {
		    	try { 
		    		bool_new_refresh = false;
		    		Context c = getContext();
		    		if (!bool_w_init) {
		    			bool_w_init = true;
		    			windowManager = (android.view.WindowManager)c.getSystemService("window");
		    			mWindowParams = new android.view.WindowManager.LayoutParams();
		    			r = new RelativeLayout(c);
		    			r.setBackgroundColor(Color.argb(0, 0, 0, 0));
		    			mWindowParams.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
		    			mWindowParams.x = 0;      
		    			mWindowParams.y = 100;  
		    			mWindowParams.height = 100;  
		    			mWindowParams.width = 20;  
		    			mWindowParams.flags = 0 | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE    
		    					| android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
		    					| android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		    					| android.view.WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON; 
		    			mWindowParams.format = android.graphics.PixelFormat.TRANSPARENT;
		    			mWindowParams.windowAnimations = 0; 
		    			windowManager.addView(r, mWindowParams);
		    		}
		    	} catch (Exception e) { ThreadTransanction.BAssert.log(e.getMessage()); } }   
		};  
		
		// Replaces ViewPager's private mScroller by reflection with a FixedSpeedScroller, so every
		// page settle takes 100 ms on an accelerating curve. If reflection fails, the default
		// scroller stays.
		try { 
			Field mScroller = null;
			mScroller  = ViewPager.class.getDeclaredField("mScroller"); 
			 mScroller.setAccessible(true);
			 Interpolator sInterpolator = new AccelerateInterpolator(); 
			 FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), sInterpolator); 
			 scroller.setFixedDuration(100); 
			 mScroller.set(pager, scroller);
			 }catch (Exception e){}
		
		// Matches the params onLayout applies, but with full width; the header top margin is added
		// only when the panel is shown.
		if(Loader.Self() != null && Loader.Self().IsHidePanel()){
			pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {{  addRule(ABOVE, R.id.banner);   }});
		}else{
			pager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {{  addRule(ABOVE, R.id.banner); topMargin = (int) getResources().getDimension(R.dimen.main_genreheight); }});
		}
		addView(pager);

		ViewPager.OnPageChangeListener onlistener = new ViewPager.OnPageChangeListener() {
			
			// Makes the selected article current, stops the previous analytics session and starts
			// a new one. The source is chosen on the first selection only: the favourites genre
			// gives "Favorites"; otherwise the checks run in order through the widget flag, the
			// "Search" genre id, the my-news genre and a right feed, ending with "Feed". Later
			// selections log "Swipe". An unread article ("0") is marked "1" and saved. Failures
			// are swallowed, so the star, menus, banner and bar below still update.
			@Override public void onPageSelected(int position) {
					current_pos = position;
					ThreadTransanction.BAssert.log("onPageSelected " + position);
					Vova.GenresData.SetCurrentData(adapter.mList.get(position));
					try {
						 DataArticle article = (DataArticle) Vova.GenresData.GetCurrentData();
						 if (current_flurry != null)
						 	FlurryStat.StopArticleOpen(current_flurry);
						 
						 String name = Vova.GenresData.GetCurrentGenre().GetName();
						 String id = Vova.GenresData.GetCurrentGenre().GetId();
						 DataHandshake.DataFeed current = HandshakeUtil.Current().GetCurrentFeed();
						 if (name.equals(GenreFav.NAME)) {
		 					 TagM.EventOpenScreen("/Избранное/" + article.title);
							 if (is_first_open) {
								 is_first_open = false;
								 current_flurry = FlurryStat.StartArticleOpen("Favorites", article, false);
							 } else {
								 current_flurry = FlurryStat.StartArticleOpen("Swipe", article, false);
							 }
						 } else {
		 					 TagM.EventOpenScreen("/" + HandshakeUtil.Current().GetCurrentFeed().title + "/" + article.title);
						 	 if (is_first_open) {
								 is_first_open = false;
								 if (IS_WIDGET) {
									 IS_WIDGET = false;
									 current_flurry = FlurryStat.StartArticleOpen("Widget", article, true);
								 } else
								 if (id.equals("Search")) {
									 current_flurry = FlurryStat.StartArticleOpen("Search", article, false);
								 } else
								 if (id.equals(GenreMyNews.ID)) {
									 current_flurry = FlurryStat.StartArticleOpen("MyNews", article, true);
								 } else
								 if (HandshakeUtil.IsRight(current)) {
									 current_flurry = FlurryStat.StartArticleOpen("RightFeed", article, true);
								 } else {
									 current_flurry = FlurryStat.StartArticleOpen("Feed", article, true);
								 }
							 } else {
								 current_flurry = FlurryStat.StartArticleOpen("Swipe", article, true);
							 }
						 }
						 if (article.read.equals("0")) {
							 article.read="1";
							 GenreArticle.UpdateReadonArticle(article);
						 }
					}
					catch (Exception e) { }
										
				
				// The star is set from whether the newly current article is in favourites.
				if(!Loader.Self().ContainFavorite((DataArticle)Vova.GenresData.GetCurrentData())) {
					containfav = false;
					SetIconFav();
				} else { 
					containfav = true;
					SetIconFav();
				}

				// Menu listeners are rebound on every selection. The share entry calls
				// shareListener with a null view, which its body does not read.
				ActivityContent.Self().menuList.get(0).name = Q.getStr(R.string.menu_share);
				ActivityContent.Self().menuList.get(0).listener = new MenuItem.OnMenuItemClickListener() {
										
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						shareListener.onClick(null);
						return true;
					}
				};
				
				ActivityContent.Self().menuList.get(1).name = Q.getStr(R.string.menu_font);
				ActivityContent.Self().menuList.get(1).listener = new MenuItem.OnMenuItemClickListener() {
										
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The font-size setting keeps its options in type joined by "|", and the
						// first piece is skipped. Example: type "t|S|M|L" gives str = [S, M, L],
						// and a stored value "M" preselects index 1. The dialog uses the dark
						// theme in black-screen mode.
						final DataSettingGroup.DataSetting data=Loader.Self().GetSettings().GetValue("Общие","Размер шрифта");
						if(data==null)
							return true;
						
						final String[] vals=data.type.split("\\|");
									
						boolean is_black = false;
						if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
							is_black = true;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								new ContextThemeWrapper(ActivityContent.Self(), is_black == true ? R.style.AlertDialogCustom_black : R.style.AlertDialogCustom));
						
						builder.setTitle("");
						final String str[] = new String[vals.length-1];
						int current = 0;
						for(int i=1;i<vals.length;i++){
							str[i-1] = vals[i];
							if(data.GetValue().equals(vals[i]))
								current = i-1;
						}
						final int checked = current;
						builder.setSingleChoiceItems(new BaseAdapter(){

							@Override
							public int getCount() {
								return str.length; 
							}

							@Override
							public Object getItem(int position) {
								return null;
							}

							@Override
							public long getItemId(int position) {
								return 0;
							}

							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								
								float d = ReaderApplication.Self().getResources().getDisplayMetrics().density;
								
								final TextView view = new TextView(ActivityContent.Self());								
								view.setText(str[position]);
								view.setTextSize(18);
								view.setPadding((int)(d*15), (int)(d*15), 0, (int)(d*15));
								
								if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
									view.setBackgroundResource(R.drawable.button_highlight_black);	
									view.setTextColor(Color.WHITE);
								} else {
									view.setBackgroundResource(R.drawable.button_highlight_white);
									view.setTextColor(Color.BLACK);
								}
								
								// The checked option is marked by painting its text in the
								// foreground color.
								if(position == checked)
									view.setTextColor(ActivityContent.Self().getResources().getColor(R.color.foreground));
								
								return view;
							}
							
							
						}, current, new DialogInterface.OnClickListener() {
		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Saves the choice to the setting and the loader, then rebuilds
								// the pager by the same steps as Resume, so pages render at the
								// new size.
								data.SetValue(str[which]);
								
								Loader.Self().setFontSizeArticles(str[which]);
								
								removeView(pager);
								h=0;
								pager=null;
								onAttachedToWindow();
								try{
									dialog.dismiss();
								}catch(Exception e){ e.printStackTrace();}
							}
							
						});
						AlertDialog alert=builder.create();
						alert.show();
						return true;
					}
				};
				
				// The banner and header bar are refreshed for each newly selected article.
				banner.Refresh();
				try {
					ui_barcontent.Refresh((DataArticle) Vova.GenresData.GetCurrentData());
				} catch(Exception e) { e.printStackTrace();	}
				
			}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }		
			@Override public void onPageScrollStateChanged(int arg0) { }
		};
		
		pager.setOnPageChangeListener(onlistener);
		pager.setAdapter(adapter);
				
		
		// On a fresh pager, selecting index 0 changes nothing and raises no callback, so the
		// listener is called directly to set up the first article.
		pager.setCurrentItem(current_index);
		if (current_index == 0)
			onlistener.onPageSelected(0);
	}
	/**
	 * Ends open article analytics sessions when this view leaves the window.
	 */
	@Override protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		FlurryStat.CloseArticlesOpen();
	}
	
	private void SetIconFav(){
		if(containfav)
			icon_fav.setImageResource(R.drawable.star_fav);
		else
			icon_fav.setImageResource(R.drawable.star);
	}
	

	
	/**
	 * Scroller that ignores any duration a caller passes and uses mDuration instead. That is 5000
	 * ms until setFixedDuration is called; the pager above sets 100.
	 */
	public static class FixedSpeedScroller extends Scroller { 
		 private int mDuration = 5000 ;
		 public FixedSpeedScroller(Context context) {
			 super(context); 
		 } 
		 public FixedSpeedScroller(Context context, Interpolator interpolator) {
			 super(context, interpolator);
		 } 
		 @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			 super.startScroll(startX, startY, dx, dy, mDuration); 
		 } 
		 @Override public void startScroll(int startX, int startY, int dx, int dy) {
			 super.startScroll(startX, startY, dx, dy, mDuration);
		 }
		 
		 public void setFixedDuration(int duration) { 
			 mDuration = duration; 
			} }
	
	public void Destroy() {	}

	/**
	 * Rebuilds the pager only when the loader's font size differs from the one this build used.
	 * Setting h to 0 makes the next layout reapply the pager params.
	 */
	public void Resume() {
		if (cur_font != Loader.Self().getFontSizeArticles()) {
			removeView(pager);
			pager=null;
			h=0;
			onAttachedToWindow();
			requestLayout();
		}
	}	
	
	/**
	 * Reloads the pager from the genre's refreshed array. The entry whose id matches the current
	 * article becomes current, so the rebuilt pager opens on it. An empty adapter is set first so
	 * the old pager drops its pages before it is removed. A genre that is not a GenreArticle fails
	 * the cast, and the whole update is skipped.
	 */
	public void onUpdate() {
		try {
			String exist_id = Vova.GenresData.GetCurrentData().getId();
			GenreArticle genre = (GenreArticle) Vova.GenresData.GetCurrentGenre();
			for (DataArticle data : genre.GetArray()) {
				if (data.getId().equals(exist_id)) {
					Vova.GenresData.SetCurrentData(data);
					break;
				}
			}
			pager.setAdapter(new AdapterPageArticle(getContext(), new ArrayList<DataArticle>()));
			mList = genre.GetArray();
			
			removeView(pager);
			h=0;
			pager=null;
			onAttachedToWindow();
			Toast.makeText(getContext(), getResources().getString(R.string.articleview_onupdate), Toast.LENGTH_SHORT).show();	
			
			// This notifies the adapter created by the rebuild just above.
			adapter.notifyDataSetChanged();
		} catch(Exception e) { e.printStackTrace();	}
	}
	
	@Override
	public void onHandshakeUpdate() {		
		ui_barcontent.SetText(Vova.GenresData.GetCurrentGenre().GetName().toUpperCase());
	}
	
	@Override
	public void Refresh() {
		try {	
			ui_barcontent.Refresh((DataArticle)Vova.GenresData.GetCurrentData()); } 
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Captures the current page index and the state that page reports. It returns null if that
	 * page is missing or is not an ISaveInstance.
	 */
	@Override
	public Object onSaveInstance() {
		SaveObject obj;
		try{
			obj = new SaveObject();
			obj.i = current_pos;
			obj.y = ((ISaveInstance) adapter.maps.get(current_pos)).GetSaveInstance(); 
		}catch(Exception e){
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	
	/**
	 * Only stores the state, which takes effect at the next pager build in onAttachedToWindow. An
	 * object that is not a SaveObject is logged and leaves the previous value in place.
	 */
	@Override
	public void RestoreInstance(Object obj) {
		try{
			save_instance = (SaveObject)obj;
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
