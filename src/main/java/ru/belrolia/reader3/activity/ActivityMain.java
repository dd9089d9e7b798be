/*
 * Hosts the reader's main screen: the genre menu, the active feed list, a search field and a
 * right-hand feed panel, all laid out either in a swipeable pager (phone or portrait) or in a wide
 * layout. Selecting a genre sets it as the current genre in Vova.GenresData and calls ViewList,
 * whose Init and Success callbacks reconfigure the title, buttons, search field and empty-state
 * frame around the adapter that comes back. Opening an item goes through ViewContent, which
 * remembers the genre in mLastGenre and restores it on exit. The static listeners reach the live
 * instance through the static self, which onCreate and onResume set and Close clears. Theme and
 * handshake changes re-run ResetStyle, and Updated reloads the current genre.
 */
package ru.belrolia.reader3.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import dordanex.AbstractData;
import dordanex.AbstractGenre;
import dordanex.AdapterGenre;
import dordanex.PullToRefresh;
import dordanex.PullToRefreshForUpdateAll;
import dordanex.PullToRefreshRight;
import dordanex.Q;
import dordanex.ThreadTransanction.BAssert;
import dordanex.Vova;
import dordanex.VovaActivity;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Geo;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.IUIMain;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.common.U;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.genre.GenreFav;
import ru.belrolia.reader3.genre.GenreSearch;
import ru.belrolia.reader3.genre.GenreSettings;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiBar;
import ru.belrolia.reader3.ui.UiDialogGeo;
import ru.belrolia.reader3.ui.UiGenreButton;
import ru.belrolia.reader3.ui.UiLeftMenu;
import ru.belrolia.reader3.ui.UiMain;
import ru.belrolia.reader3.ui.UiSearch;
import ru.belrolia.reader3.ui.Ui_Pager;
import ru.ixviria.main.SettingHelper;

import ua.com.belrolia.R;
import ua.com.belrolia.common.Push;

import ui.UiBanner;

/**
 * Registered with Loader for handshake changes and with SettingHelper for events; Vova calls Close
 * when this instance is torn down.
 */
public class ActivityMain extends VovaActivity implements Vova.IClosable, Loader.IHandshakeEvent, SettingHelper.IBinder {
	
	/**
	 * Current instance, used by the static listeners; replaced in onCreate, set again in onResume
	 * and cleared in Close.
	 */
	static ActivityMain self;
	/**
	 * Static, so it outlives any single instance; set to true only on the exit paths of onKeyUp
	 * and when ViewList finds no genre.
	 */
	public static Boolean exit = false;

	static {
		Log.w("exit", "exit = false static");
	}

	/**
	 * Marks the speech recognition request, so onActivityResult can tell its result from others.
	 */
	static int REQUEST_CODE = 123;
	
	private PullToRefresh mListView;
	
	private ImageView button_rightmenu;
	private TextView textView_graphload;

	/** Saved state for activity recreation */
	public static class SavedObj {
		/**
		 * Id of the first visible list row; empty when it could not be read.
		 */
		public String scroll = "";
	}
		
	UiLeftMenu menulist;
	PullToRefreshForUpdateAll pull_menu;
	UiSearch		ui_search;
	ImageView 	   image_search;
	
	private RelativeLayout frame_logo;
	private RelativeLayout frame_settind_and_fav;
	
	UiBanner banner;
	
	private RelativeLayout frame_null;
	
	private TextView text_mainname;
	
	private UiGenreButton button_set;
	
	UiGenreButton button_fav;
	ImageView button_right;
	PullToRefreshRight pull_right;
	
	UiBar ui_bar;
	
	ImageView button_back;
	
	/**
	 * Static, so it carries across recreated instances; Init sets it when it slides to the list
	 * page, and the back button flips it.
	 */
	static boolean bool_viewlist = false;

	/**
	 * Opens the news settings group as content, but only once the settings are loaded and a group
	 * with the ID_NEWS id exists; otherwise the click does nothing.
	 */
	static final View.OnClickListener OnClickListener_NewsSetting = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if (Loader.Self().GetSettings().IsLoaded()) {
					Iterator<DataSettingGroup> iterator = Loader.Self().GetSettings().GetUpdateArray().iterator();
					while (iterator.hasNext()) {
						DataSettingGroup group = iterator.next();
						if (group.getId().equals(GenreSettings.ID_NEWS)) {
							ActivityMain.Self().ViewContent(Loader.Self().GetSettings(), group);
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Same lookup as the news listener, but it matches the group by a fixed literal id instead of
	 * a constant.
	 */
	static final View.OnClickListener OnClickListener_MediaSetting = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if (Loader.Self().GetSettings().IsLoaded()) {
					Iterator<DataSettingGroup> iterator = Loader.Self().GetSettings().GetUpdateArray().iterator();
					while (iterator.hasNext()) {
						DataSettingGroup group = iterator.next();
						if (group.getId().equals("Мультимедиа")) {
							ActivityMain.Self().ViewContent(Loader.Self().GetSettings(), group);
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Selects the favorites genre by name, which reloads the list through ViewList.
	 */
	static final View.OnClickListener OnClickListener_Fav = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				ActivityMain.Self().Select(GenreFav.NAME);
				FlurryStat.FavoritesOpen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * On non-phone devices the first settings group opens directly as content; on phones the
	 * settings genre is shown as a list instead.
	 */
	static final View.OnClickListener OnClickListener_Setting = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				if (!Vova.Utils.IsPhone()) {
					ActivityMain.Self().ViewContent(Loader.Self().GetSettings(),
							(AbstractData) Loader.Self().GetSettings().GetUpdateArray().get(0));
				} else {
					ActivityMain.Self().Select(GenreSettings.NAME);
				}
				FlurryStat.SettingsOpen();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Pull-to-refresh on the main list reloads the current genre with aUpdate true, which is
	 * counted as a feed update rather than an open.
	 */
	static final PullToRefresh.OnRefreshListener onRefreshListener = new PullToRefresh.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			try {
				ActivityMain.Self().ViewList(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Shared by the main list and the right panel; the parent view decides which genre the opened
	 * item belongs to.
	 */
	static final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				AbstractData data = (AbstractData) parent.getAdapter().getItem(position);
				// Section titles are not opened
				if (!data.getId().startsWith("title_")) {
					// A row of the right panel opens in the right feed, any other in the current genre.
					ActivityMain main = ActivityMain.Self();
					main.ViewContent(parent == main.pull_right.getListView() ? main.RightGenre() : Vova.GenresData.GetCurrentGenre(), data);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * Flips the list/menu flag and lets the pager settle on the nearest page.
	 */
	static final View.OnClickListener OnClickListener_Back = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bool_viewlist = !bool_viewlist;
			ActivityMain.Self().ui_pager.Snap();
		}
	};

	/**
	 * One-shot: when true, the next Init skips sliding the pager to the list page; Init resets it
	 * to false every time.
	 */
	private boolean bool_viewlist_animcancel = false;	
	/**
	 * One-shot: when true, the next Success scrolls to scroll_viewlist_to_id and then clears it.
	 */
	private boolean bool_scroll_after_viewlist = false;
	/**
	 * True from Init until Success or NotSuccess.
	 */
	boolean bool_load = false;
	
	/**
	 * Starts true so the first onResume takes the path that builds or refreshes the list;
	 * ViewContent sets it again before opening an item.
	 */
	public Boolean inContent = true;
	
	/**
	 * Row id to scroll back to; filled from the retained state on recreation, or from GetCurrentId
	 * before a reload.
	 */
	String scroll_viewlist_to_id = "";
	
	/**
	 * Bound to the main looper.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * True for the pager layout, where search and the back key behave differently from the wide
	 * layout.
	 */
	boolean is_mobile;
	
	/**
	 * Undoes the SettingHelper binding and the handshake registration made in onCreate before the
	 * platform teardown.
	 */
	@Override
	protected void onDestroy() {
		
		SettingHelper.Unbind(this);
		
		if (Loader.Self() != null) {
			Loader.Self().UnregHandshakeEvent(this);
		}
		
		super.onDestroy();
	}
	
	MenuItem 	menuRefresh;
	private MenuItem menuSettings;
	
	
	/**
	 * Either Ui_Pager or UiMain, chosen in onCreate; also used as the content view.
	 */
	IUIMain ui_pager;

	/**
	 * Unregisters from handshake events before finishing, so Updated can no longer reach this
	 * instance, then hands it to Vova.Close.
	 */
	@Override
	public void finish() {
		if (Loader.Self() != null) {
			Loader.Self().UnregHandshakeEvent(this);
		}
		Vova.Close(this);
		super.finish();
	}
		
	/**
	 * Returns false when the pager is missing or throws.
	 */
	public boolean IsMenuView() {
		boolean b_return = false;
		try {
			b_return = ui_pager.IsMenuView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_return;
	}
	/**
	 * Moves the pager back one page; errors are only logged.
	 */
	public void selectPrev() { 
		try {
			ui_pager.selectBack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Launches free-form speech recognition in Russian; the result comes back to onActivityResult
	 * under REQUEST_CODE.
	 */
	private void startVoiceRecognitionActivity()
    {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            String langText = "ru"; 
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, langText);
            startActivityForResult(intent, REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Ignores cancelled recognition and results from other requests.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK)
        {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            
            try {
            	// Only the first, best-ranked match is put into the search field; an empty list
            	// throws and is logged.
            	ui_search.SetVoiceText(matches.get(0).toString());
            	
            } catch (Exception e) {
				e.printStackTrace();
			}
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Builds the whole screen; the order matters because ResetStyle, called near the end,
	 * dereferences the menu, the buttons and the lists found above.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		BAssert.log("onCreate ActivityMain");
		super.onCreate(savedInstanceState);
		
		// Without a Loader there is no data to show, so the activity closes at once.
		if (Loader.Self() == null) {
			finish();
			return;
		}
		
		Push.RegisterBackground();
		
        // Paired with SettingHelper.Unbind in onDestroy; events arrive in handle.
        SettingHelper.Bind(this);
        
		try {
			// Phones are locked to portrait.
			if (Loader.IsPhone())
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} catch (Exception e) {
			e.printStackTrace();
		}	

		// Paired with UnregHandshakeEvent in finish() and onDestroy(). Updated() is called through this
		// registration when the handshake changes.
		Loader.Self().RegHandshakeEvent(this);
		
		
		// Closes any previous instance before this one takes its place as self.
		Vova.Close(self);
		self = this;
		
		// The condition reduces to phone or portrait; only a landscape tablet gets the wide UiMain
		// layout.
		if (Loader.IsPhone() || (!Loader.IsPhone() && Loader.IsPortrait())) {
			ui_pager = new Ui_Pager(getBaseContext());
			setContentView((View)ui_pager);
			is_mobile = true;
		} else {
			ui_pager = new UiMain(getBaseContext());
			setContentView((View)ui_pager);
			is_mobile = false;
		}
		
		// 1. MENULIST
		
		menulist = new UiLeftMenu(this);
		
		pull_menu = (PullToRefreshForUpdateAll) findViewById(R.id.listView_mainmenu);
		
		// The whole menu is a single list item
		pull_menu.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return menulist;
			}
			
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				return position;
			}
			
			@Override
			public int getCount() {
				return 1;
			}
		}, null);
		
		
		// Pulling the menu refreshes every article genre at once.
		pull_menu.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				GenreArticle.UpdateAll();
			}
		});
		
		// If a full update is already running, the menu shows the refreshing state so it matches.
		if (GenreArticle.IsFullupdating) {
			pull_menu.setRefreshed();
		}

		
		// 2. ПОИСК
		
		image_search = (ImageView)findViewById(R.id.image_main_search);
		
		ui_search = (UiSearch)findViewById(R.id.ui_main_search);
		
		// The microphone in the search field starts voice input, whose text is later passed to
		// SetVoiceText.
		ui_search.SetVoiceClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startVoiceRecognitionActivity();
			}
		});
		
		// 3. LISTVIEW
		
		textView_graphload = (TextView)findViewById(R.id.textView_graphload); 
		
		button_rightmenu = (ImageView)findViewById(R.id.image_mainmenu);
		
		// 4. MENU


		frame_null = (RelativeLayout)findViewById(R.id.frame_pull_null);
		
		button_fav = (UiGenreButton) findViewById(R.id.button_mainfav);
				
		button_back = (ImageView)findViewById(R.id.image_mainback);
		button_right = (ImageView)findViewById(R.id.image_mainback_right);
		
		ui_bar = (UiBar) findViewById(R.id.ui_bar);
		
		
		
		text_mainname = (TextView)findViewById(R.id.text_mainname);
		
		
		text_mainname.setTypeface(Loader.GetTypeface());
		
		frame_logo = (RelativeLayout)findViewById(R.id.frame_mainweather);
		frame_settind_and_fav = (RelativeLayout)findViewById(R.id.frame_mainsettings);
		
		
		mListView = (PullToRefresh) findViewById(R.id.listView_main);
		
				
		button_set = (UiGenreButton) findViewById(R.id.button_mainsetting);
		
		// Initial icons; ResetStyle sets them again for the active theme.
		button_fav.SetValues(R.drawable.menustar_on, R.drawable.menustar, Q.getStr(R.string.favorites), null, OnClickListener_Fav);
		button_set.SetValues(R.drawable.settings_on, R.drawable.settings, Q.getStr(R.string.settings), null, OnClickListener_Setting);
		
		// Clears the previous query before switching to the search genre.
		image_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ui_search.ClearText();
				SelectId("Search");
				FlurryStat.SearchOpen();
			}
		});
		
		// The main list and the right panel share one item listener, which tells them apart by
		// parent.
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnItemClickListener(onItemClickListener);
			
		inContent = true;		
		
		button_back.setOnClickListener(OnClickListener_Back);
				
		// The right panel button is wired only for the pager layout; on page 1 it fills the right
		// panel before moving forward, on any other page it goes back.
		if (Vova.Utils.IsPhone() || Vova.Utils.IsPortrait()) {
			
			button_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ui_pager.getSelectedPage() == 1) {
                        ViewRight();
                        ui_pager.selectNext();
                    } else {
                        ui_pager.selectBack();
                    }
                }
            });
		}
		banner = (UiBanner) findViewById(R.id.banner);
		
		// The right panel list is created in code and stretched to fill its frame; pulling it
		// reloads the right feed.
		pull_right = new PullToRefreshRight(this, null);
		((RelativeLayout) findViewById(R.id.frame_main_rightmenu)).addView(pull_right, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		pull_right.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				ViewRight(true);
			}
		});
		pull_right.setOnItemClickListener(onItemClickListener);
		
		// After a configuration change the previous instance's SavedObj supplies the row to scroll
		// back to.
		try {
			if (getLastCustomNonConfigurationInstance() != null) {
				scroll_viewlist_to_id = ((SavedObj)getLastCustomNonConfigurationInstance()).scroll;			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Must come after every findViewById above, since it restyles those views.
		ResetStyle();
		
		// When search is disabled, its button is hidden; Init also leaves it alone in that case.
		if (Loader.IS_NOSEARCH) {
			image_search.setVisibility(View.GONE);
		}
						
		// A geo result can come back later as EVENT_GEO_REQUEST_SUCCESS in handle.
		Geo.RequestAsync();
		
	}
	
	public static ActivityMain Self() {
		return self;
	}
	
	/**
	 * Applies the dark or light theme from Loader to the backgrounds, menu, favorite and settings
	 * buttons, then refreshes the lists, the right button and the menu.
	 */
	public void ResetStyle() {
		
		// Notifies other bound listeners first, before this screen restyles itself.
		SettingHelper.Event(S.EVENT_REFRESH_INTERFACE, null);
		
		try {
			
			ui_pager.Refresh();
			
			
			// Dark theme when Loader reports the black screen; otherwise the light branch runs,
			// including when Loader is gone.
			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
				
				try {
					((RelativeLayout)findViewById(R.id.frame_mainlist)).setBackgroundColor(0xFF000000);
				} catch (Exception e) {
				}
				
				
				menulist.setBlack();
				
				if (frame_logo != null)
					frame_logo.setBackgroundColor(0xFF111111);
				
				if (frame_settind_and_fav != null)
					frame_settind_and_fav.setBackgroundColor(0xFF111111);
				
				
				
				button_fav.SetValues(R.drawable.menustar_on, R.drawable.menustar, Q.getStr(R.string.favorites), null, OnClickListener_Fav);
				button_set.SetValues(R.drawable.settings_on, R.drawable.settings, Q.getStr(R.string.settings), null, OnClickListener_Setting);
				
				button_fav.setTextColor(0xffB9C2C8, 0xffffffff);
				button_set.setTextColor(0xffB9C2C8, 0xffffffff);
				
				button_fav.Refresh();
				button_set.Refresh();
				
			}
			else {
				
				try {
					((RelativeLayout)findViewById(R.id.frame_mainlist)).setBackgroundColor(0xFFFFFFFF);
				} catch (Exception e) {
				}
				
				
				menulist.setNoBlack();
				
				if (frame_logo != null)
					frame_logo.setBackgroundColor(0xFFC84C32);
				
				if (frame_settind_and_fav != null)
					frame_settind_and_fav.setBackgroundColor(0xFFEFEFEF);
			
				button_fav.SetValues(R.drawable.star_on_new, R.drawable.star_new, Q.getStr(R.string.favorites), null, OnClickListener_Fav);
				button_set.SetValues(R.drawable.settings_on_new, R.drawable.settings_new, Q.getStr(R.string.settings), null, OnClickListener_Setting);
				
				button_fav.setTextColor(0xff3F3F3F, 0xffFE5438);
				button_set.setTextColor(0xff3F3F3F, 0xffFE5438);
							
				button_fav.Refresh();
				button_set.Refresh();
				
			}
			
			// Each view may be null after Close, hence the checks.
			if (pull_menu != null) {
				pull_menu.Refresh();
			}
			
			if (ui_search != null) {
				
				ui_search.Refresh();
				
			}
						
			if (mListView != null) {
				mListView.Refresh();
				// Forces the list rows to redraw with the new colors.
				if (mListView.getAdapter() != null) {
					try {
						mListView.getAdapter().notifyDataSetChanged();
					} catch (Exception e) { 

					}
					
					
				}
			}
			
			SetRightMenuButton();
			
			SetNewsList();
						
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	 
	/**
	 * Uses the right feed group's menu icon when the handshake supplies one, else the default menu
	 * drawable.
	 */
	private void SetRightMenuButton() { 
		try {
			
			DataHandshake.DataFeed feed = Loader.Self().GetHandshake().GetRight();
			DataHandshake.DataFeedGroup dfg = Loader.Self().GetHandshake().GetFeedGroup(feed); 
			Bitmap b = null;
			// Each level of the optional style chain can be missing; any null falls back to the
			// default icon.
			if(	dfg != null &&
			    dfg.extra_data != null &&
			    dfg.extra_data.style != null &&
			    dfg.extra_data.style.menu != null &&
			    dfg.extra_data.style.menu.normal != null &&
			    dfg.extra_data.style.menu.normal.icon != null) {
				b = Style.GetBitmap(dfg.extra_data.style.menu.normal.icon);
			}
			
			if (b != null) {
				button_right.setImageBitmap(b);
			} else {
				button_right.setImageResource(R.drawable.menu);
			}
		
		} catch (Exception e) { 
			e.printStackTrace();
		} 
	}
    
	/**
	 * Looks up the genre whose id matches the handshake's right feed.
	 */
	AbstractGenre RightGenre() {
		return Vova.GenresData.GetGenreByID(Loader.Self().GetHandshake().GetRight().id);
	}
	
	/** Fills the right panel with the list of the handshake's right feed as it opens. */
	public void ViewRight() {
		ViewRight(false);
	}
	
	/** Loads the right feed into the right panel, or refreshes it, with the right feed's own analytics. */
	void ViewRight(Boolean aUpdate) {
		Vova.GenresData.ViewList(RightGenre(), pull_right, aUpdate, new Vova.GenresData.IViewList() {
			
			@Override
			public void Init(AbstractGenre genre, String name, Boolean aUpdate) { }
			
			@Override
			public void Success(AbstractGenre genre, BaseAdapter adapter, String name, Boolean aUpdate) {
				// Shown list and refreshed list are reported as different analytics events.
				if (aUpdate)
					FlurryStat.FeedUpdateRight();
				else
					FlurryStat.FeedOpenRight();
			}
			
			@Override
			public void NotSuccess(AbstractGenre genre, String name, Boolean aUpdate) { }
			
			@Override
			public void AddSuccess(AbstractGenre genre, String name, Boolean aUpdate) {
				FlurryStat.FeedLoadMoreRight();
			}
		});
	}
    
	/**
	 * Rebuilds the menu and marks mLastGenre, the genre shown before the last content view.
	 */
	public void ResetNewsList() {
		try {
			
			SetNewsList();
			
			menulist.ResetList(mLastGenre);
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	 
	
	public void SetNewsList() {
		menulist.Set();
	}
	
	
	
	/**
	 * On phones the first-run popup is shown 400 ms after start, once the pager is on screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		
		if (Vova.Utils.IsPhone()) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// показываем поп-ап
					if (S.FIRST.Get()) {
						// The flag is saved false before showing, so the popup is not queued again
						// on later starts.
						S.FIRST.Save(false);						
						U.Popup(ActivityMain.this, (View)ui_pager);						
					}				
				}
			}, 400L);
		}
		
	}
	
	/**
	 * Decides what the list shows on return: refreshed after content, rebuilt after recreation, or
	 * a first genre when none is current.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Same guard as onCreate: without a Loader the activity closes.
		if (null == Loader.Self()) {
			finish();
			return;
		}
		
		// Reclaims self in case another instance set it while this one was paused.
		self = this;		
		
		getResources();
		
		BAssert.log("OnResume call");
				
		if (Vova.GenresData.GetCurrentGenre() != null) {
			
			  // Runs only once per return from content or first start, then inContent is cleared.
			  if (inContent) {
				  inContent = false;
				  
				BaseAdapter ba = null;
				
				try {
					ba = mListView.getAdapter();
				} catch (Exception e) {  }
	  	  			if (ba != null) {
	  	  				
	  	  				// Genres that change while content is open are reloaded, and the list
	  	  				// scrolls back to the row that was on top.
	  	  				if (Vova.GenresData.GetCurrentGenre().IsUpdateAfterExitContent()) {
	  	  					BAssert.log("Load ViewList after exit from content");
	  	  					
	  	  					bool_scroll_after_viewlist = true;
	  	  					scroll_viewlist_to_id = GetCurrentId();
	  	  					ViewList(false);
	  	  				}
	  	  				else {	  	  				
	  	  					try {
	  	  						BAssert.log("Notify adapter Genre");
	  	  						
	  	  						// Otherwise the rows are only redrawn, for example to show read
	  	  						// state.
	  	  						mListView.getAdapter().notifyDataSetChanged();
	  	  					} catch (Exception e) {
	  	  						e.printStackTrace();
	  	  					}	  	  			
	  	  				}	  				 
	  	  			}
	  	  			else {
	  	  				
	  	  				BAssert.log("Adapter null. Call ViewList");
	  	  				
	  	  				// No adapter means the list was never built in this instance (such as
	  	  				// after rotation); build it without animation and scroll to the retained
	  	  				// row.
	  	  				bool_scroll_after_viewlist = true;
	  	  				bool_viewlist_animcancel = true;
	  	  				ViewList(false);
	  	  			} 
			  } 
				
		} 		
		else {
			    BAssert.log("Current Genre null. Call ViewList with first Genre or Default");
	  
				// With no current genre, the handshake's default feed is used; a missing handshake
				// leaves feed null.
				DataHandshake.DataFeed feed = null;
				try {
					feed = Loader.Self().GetHandshake().GetDefault();
				} catch(Exception ex) {
  	  				ex.printStackTrace();
				}
  
				if(feed == null) {
					// The slide is cancelled unless the list was already being viewed, then
					// re-enabled once the first menu item has been clicked.
					bool_viewlist_animcancel = bool_viewlist?false:true;
					menulist.ClickFirst();
					bool_viewlist_animcancel = false;
				} else {
					SelectId(feed.id);
				}
			}

	}
	
	/**
	 * Saves the top visible row id so the next instance can scroll back to it.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance () {
		
		SavedObj obj = new SavedObj();
				
		obj.scroll = GetCurrentId();
				
		BAssert.log("onRetainNonConfigurationInstance");
				
		return obj;
		
	}
	
	/**
	 * A name that matches no genre sets the current genre to whatever GetGenre returns; ViewList
	 * then falls back to the first genre if that is null.
	 */
	public void Select(String name) {
		
		try {			
			Vova.GenresData.SetCurrentGenre(Vova.GenresData.GetGenre(name));
			ViewList(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Same as Select but by id; used for search and the handshake's default feed.
	 */
	public void SelectId(String id) {
		try {
			Vova.GenresData.SetCurrentGenre(Vova.GenresData.GetGenreByID(id));
			ViewList(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public<D extends AbstractData> void ViewContent(D data) {
    	ViewContent(Vova.GenresData.GetCurrentGenre(), data);
	}
    
    /**
     * Genre that was current before the last content view, or the last genre set up by Init.
     */
    public AbstractGenre mLastGenre;
	public void ViewContent( AbstractGenre genre, AbstractData data) {		
				
		inContent = true;
		
		// Saved so OnExit can restore the current genre, which opening content may change.
		mLastGenre = (AbstractGenre)Vova.GenresData.GetCurrentGenre();
		
		Vova.GenresData.ViewContent(this, genre, data, new Vova.GenresData.IViewContentCallback() {
			
			@Override
			public void OnStart() {			}
			
			@Override
			public void OnExit() {
				BAssert.log("exit from content");
				Vova.GenresData.SetCurrentGenre(mLastGenre);
			}
		} );
		
	}
	
	
	
	/**
	 * Reloads the current genre without forcing an update.
	 */
	public void ReViewList() {
		ViewList(false);        
	}
    
	
	/**
	 * Title starts as white in the loader typeface, then takes the font family and color from the
	 * feed's navbar style where present.
	 */
	void setTextNameStyle(AbstractGenre genre) {
    	// Выставление стилей 
		
		DataHandshake.DataFeed feed = Loader.Self().GetHandshake().GetFeed(genre.GetId());
		
		text_mainname.setTypeface(Loader.GetTypeface());
		
		text_mainname.setTextColor(0xffffffff);
		
		// Each style level is optional; an unresolved family or color keeps the default.
		if (feed != null) 
			if (feed.extra_data != null)
				if (feed.extra_data.style != null) 
					if (feed.extra_data.style.navbar != null) 
						if (feed.extra_data.style.navbar.font != null) {
							if (feed.extra_data.style.navbar.font.family != null) {
								Typeface t = Style.GetTypeface(feed.extra_data.style.navbar.font.family);
								if (t != null)
									text_mainname.setTypeface(t);
							}
							if (feed.extra_data.style.navbar.font.color != null) {
								Integer c = Style.GetColor(feed.extra_data.style.navbar.font.color);
								if (c != null)
									text_mainname.setTextColor(c);
							}
						}
    }
	
    /**
     * Loads the current genre into the main list through the GenresData callbacks; aUpdate true
     * asks for fresh data and changes which analytics events are sent.
     */
    public void ViewList(Boolean aUpdate) {				
	
		AbstractGenre g = Vova.GenresData.GetCurrentGenre();
		
		// With no current genre the first genre is used; if the genre list is empty or throws, the
		// activity exits.
		if (g == null) try {
			Vova.GenresData.SetCurrentGenre(Vova.GenresData.List().get(0));
		}
		catch (Exception ex_list) {
			exit = true;
			finish();
			return;
		}
		
		Vova.GenresData.ViewList(mListView, aUpdate, new Vova.GenresData.IViewList() {
			@Override
			public void Success(AbstractGenre genre, BaseAdapter adapter, String name, Boolean aUpdate) {
				try {
					
					String id = genre.GetId();
					
					// Loading is over; NotSuccess clears it as well.
					bool_load = false;
					
					banner.Refresh();
					
					// The list ignores touches while the menu page is showing.
					if (ui_pager.IsMenuView()) {
						mListView.setEnabled(false);
					} else {
						
						mListView.setEnabled(true);
					}
					if (id.equals("Search")) {
						// ОБНОВЛЯТСЯ НЕ НАДО
						mListView.setUpdatable(false);
					}
										
					// AdapterNull means no rows, so the empty frame with the genre's no-data text
					// is shown in place of the list.
					if (adapter instanceof AdapterGenre.AdapterNull) {
						
						try {
							if (textView_graphload != null)
								textView_graphload.setText(genre.GetNoDataText());
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						
						frame_null.setVisibility(View.VISIBLE);
					}
					else {
						frame_null.setVisibility(View.INVISIBLE);
					}
					
					if (bool_scroll_after_viewlist) {
						try {
	  						ArrayList<AbstractData> data = ((AdapterGenre)adapter).GetDatas();    						    						    						
	  						
	  						// Finds the row with the saved id in the new data; for example a saved
	  						// id on row 5 that is still row 5 after reload gives setSelection(5).
	  						int i = data.indexOf(Vova.GenresData.GetDataFromArray(data, scroll_viewlist_to_id));
	  						
	  						mListView.getListView().setSelection(i);	  						
						} catch (Exception e) {
	  						e.printStackTrace();
	  					}	  				
		  
	  					// Cleared even when the scroll failed, so later loads keep their position.
	  					bool_scroll_after_viewlist = false;
						
					}
					
					
					// ТЕГ МЕНЕДЖЕР
					if (!id.equals("Search")) {
						// Settings and favorites send no feed analytics, only their screen events
						// on open.
						if(aUpdate) {
							if(!name.equals(GenreSettings.NAME) && !name.equals(GenreFav.NAME)) {
								FlurryStat.FeedUpdate();
							}
						} else {
							if(!name.equals(GenreSettings.NAME) && !name.equals(GenreFav.NAME)) {
								FlurryStat.FeedOpen();
								TagM.EventOpenScreen("/" + HandshakeUtil.Current().GetCurrentFeed().title + "/");
							}
							if(name.equals(GenreSettings.NAME)) {
								TagM.EventOpenScreen("/Настройки/");
							}
							if(name.equals(GenreFav.NAME)) {
								TagM.EventOpenScreen("/Избранное/");
							}
						}
					} else {
						// Searches are reported with their query, but a blank query is not
						// reported.
						if(GenreSearch.SEARCH_QUERY != null && !GenreSearch.SEARCH_QUERY.trim().equals("")) {
							TagM.EventOpenScreen("/Поиск/q=" + GenreSearch.SEARCH_QUERY);
						}
					}
					
					// A genre that still needs an update after being shown from cache triggers one
					// more load with aUpdate true; that second pass cannot re-enter here since
					// aUpdate is then true.
					if (genre.IsNeedUpdate() && !aUpdate) {
						ViewList(true);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
						
			@Override
			public void NotSuccess(AbstractGenre genre, String name, Boolean aUpdate) {
				// A failed load only ends the loading state; the current list stays.
				bool_load = false;	        	        	        	        	            				
			}
						
			@Override
			public void Init(AbstractGenre genre, String name, Boolean aUpdate) {
				
				// Switching to another genre empties the list at once and blocks pull-to-refresh
				// until the new data comes.
				if (mLastGenre != genre) {
					mListView.setUpdatable(false);
					mListView.setAdapter(new AdapterGenre.AdapterNull(), null);
				}
				
				frame_null.setVisibility(View.INVISIBLE);
				
				String id = genre.GetId();
				
				
				// Отображение названия кнопки тут -------------------------------------
				
				
				text_mainname.setVisibility(View.VISIBLE);
				
				// Title is the genre name in upper case, styled by setTextNameStyle below.
				text_mainname.setText(genre.GetName().toUpperCase());
				
				// Выставление стилей 
								
				setTextNameStyle(genre);				
				
				
				// The search genre replaces the title with the search field and starts from an
				// empty list and cache, so old results never show.
				if (id.equals("Search") ) {
					
					button_right.setVisibility(View.INVISIBLE);
					
					if(is_mobile) {
						text_mainname.setVisibility(View.INVISIBLE);
						ui_search.setVisibility(View.VISIBLE);
						
						mListView.setAdapter(new AdapterGenre.AdapterNull(), null);
						genre.ClearCache();
						// Focus and the active search icon apply only when coming from another
						// genre, not on reloads of search itself.
						if (mLastGenre != genre) {
							image_search.setImageResource(R.drawable.search_button_on_new);
							ui_search.Focus();
						}
					} else{
						text_mainname.setVisibility(View.INVISIBLE);
						ui_search.setVisibility(View.VISIBLE);
						mListView.setAdapter(new AdapterGenre.AdapterNull(), null);
						genre.ClearCache();
						image_search.setVisibility(View.INVISIBLE);
						if (mLastGenre != genre)
							ui_search.Focus();					
					
					}
				}
				else {
					
					// The right panel button appears only when the handshake defines a right feed.
					DataHandshake.DataFeed feed = Loader.Self().GetHandshake().GetRight();
					
					if (feed != null)
						button_right.setVisibility(View.VISIBLE);
					else
						button_right.setVisibility(View.INVISIBLE);
										
					if (is_mobile) {
						ui_search.setVisibility(View.INVISIBLE);
						
						if (!Loader.IS_NOSEARCH)
							image_search.setImageResource(R.drawable.search_button_new);
						
						ui_search.Clear();
					} else {
						ui_search.setVisibility(View.INVISIBLE);
						if (!Loader.IS_NOSEARCH)
							image_search.setVisibility(View.VISIBLE);
						
						ui_search.Clear();
					}
				}
				
				bool_load = true;
				
				// If the menu holds this genre, it is highlighted there and both bottom buttons
				// are cleared; otherwise the settings or favorites button matching the name is
				// selected.
				boolean bool_find = menulist.ChangeSelection(genre);
				
				if (!bool_find) {
					
					if (name.equals(GenreSettings.NAME)) {
						button_set.Select();	
					} else
						button_set.UnSelect();
					
					if (name.equals(GenreFav.NAME)) {
						button_fav.Select();
					} else
						button_fav.UnSelect();
					
				} else {
					button_set.UnSelect();
					button_fav.UnSelect();
				}
				
				// Unless cancelled, the pager slides from the menu page to the list page.
				if (!bool_viewlist_animcancel) {
					bool_viewlist = true;
					if (ui_pager.getSelectedPage() == 0) {
						ui_pager.selectNext();
					}
				}				
				bool_viewlist_animcancel = false;
				
				if(Loader.getOsVersion() < 11) {
					button_rightmenu.setVisibility(View.INVISIBLE);
				}
				else {
					button_rightmenu.setVisibility(View.INVISIBLE);
				}

				// Выставление текста над иконкой
				if (textView_graphload != null)
					textView_graphload.setText(genre.GetNoDataText());				
				
				// Reporter mode and the bar are set only on a fresh view, not on refreshes.
				if (!aUpdate) {
					
					DataHandshake.DataFeed feed = Loader.Self().GetHandshake().GetFeed(genre.GetId());
					
					ui_pager.SetReporter(Loader.IsCurrentReporter());
					ui_bar.setRIA(feed);
				}
				
				// Remembered so the next Init can tell a genre switch from a reload.
				mLastGenre = (AbstractGenre)Vova.GenresData.GetCurrentGenre();
				
			}
			
			@Override
			public void AddSuccess(AbstractGenre genre, String name, Boolean aUpdate) {
  				FlurryStat.FeedLoadMore();
				
			}
		});	

	
	}
    
	
	/**
	 * Unknown names are ignored and the list is left as it is.
	 */
	public void ViewList(String name) {		
		AbstractGenre genre = Vova.GenresData.GetGenre(name);
		if (genre != null) {
			Vova.GenresData.SetCurrentGenre(genre);
			ViewList(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Rebuilt every time so visibility follows the current genre.
	    menu.clear();
	    
	    menuRefresh = menu.add(Q.getStr(R.string.refresh));
	    menuRefresh.setIcon(R.drawable.ic_menu_refresh);
	    
	    
	    
	    
	    menuSettings = menu.add(GenreSettings.NAME);
	    menuSettings.setIcon(R.drawable.ic_menu_preferences);
	    

	    // Refresh is offered only for updatable genres.
	    if (Vova.GenresData.GetCurrentGenre() != null && Vova.GenresData.GetCurrentGenre().IsUpdatable())
	    	menuRefresh.setVisible(true);
	    else
	    	menuRefresh.setVisible(false);

	    // Settings is hidden while the settings genre itself is shown.
	    if (Vova.GenresData.GetCurrentGenre() != null && !Vova.GenresData.GetCurrentGenre().GetName().equals(GenreSettings.NAME))
	    	menuSettings.setVisible(true);
	    else
	    	menuSettings.setVisible(false);
	    
	    
	    menuRefresh.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {			
	    	@Override
	    	public boolean onMenuItemClick(MenuItem item) {
	    		ViewList(true);	    		
	    		
	    		return true;
	    	}
	    });
	    
	    
	    menuSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() { 
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				try {
					// A genre with its own settings opens them; otherwise the general settings
					// genre is selected.
					if (((AbstractGenre)Vova.GenresData.GetCurrentGenre()).IsSettingAvailable())
						((AbstractGenre)Vova.GenresData.GetCurrentGenre()).ToSettings();
					else
						Select(Loader.Self().GetSettings().GetName());
				} catch (Exception e) { 
					e.printStackTrace();
				}
				
				return true;
			}
		});
	 
	    
	    return true; 
	}
	
	/**
	 * Back closes a popup first, then steps back in the pager, and only on the menu page (or the
	 * wide layout) asks to exit; other keys go to the platform.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, KeyEvent event) { 
		boolean b_return = true;
		
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The popup is closed through an event to the bound listeners.
				if (is_popup) {					
					SettingHelper.Event(S.EVENT_MAINPAGES_BACK_POPUP_ON, null);					
				} else if (is_mobile && !IsMenuView()) {
					// On the pager, back from the list or right page returns one page.
					selectPrev();
				} else {
					// Only a short press of the back key asks to exit
					if (event.getEventTime() - event.getDownTime() <= 700L) {
						// When exit needs confirming, a dialog asks; otherwise the activity exits
						// at once. A press held 500 ms asks, one held 900 ms is consumed with no
						// effect.
						if (Loader.Self() != null && (Loader.Self() == null || Loader.Self().IsExitValid())) {
							
							new AlertDialog.Builder(this)
					    	.setIcon(android.R.drawable.ic_dialog_alert)
					    	.setTitle(Q.getStr(R.string.closing_title))
					    	.setMessage(Q.getStr(R.string.closing_question))
					    	.setPositiveButton(Q.getStr(R.string.yes), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									inContent = true;
									Log.w("exit", "exit = true Main onKeyUp IsExitValid");
									exit = true;
									finish();
								}
							})
					    	.setNegativeButton(Q.getStr(R.string.no),null)
					    	.show();
						}
						else {
							inContent = true;
							Log.w("exit", "exit = true Main onKeyUp !IsExitValid");
							exit = true;
							finish();
						}
					}
				}
			}
			else
				b_return = super.onKeyUp(keyCode, event) ;
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return b_return;
	}
	
	/**
	 * Color for read items: dark theme color, else the reporter variant for reporter feeds, else
	 * the normal one.
	 */
	public int getReadColor() {
		try {
			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
				return getResources().getColor(R.color.readframe_black);
			else {
				
				if (Vova.GenresData.GetCurrentGenre() != null)
					return Loader.Self().GetHandshake().IsYouReporterFeed(Vova.GenresData.GetCurrentGenre().GetId())?getResources().getColor(R.color.readframe2):getResources().getColor(R.color.readframe);
				 
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached in light theme with no current genre, or after an error.
		return 0;
	}
	
	public int getNoReadColor() {
		try {
			if (Loader.Self() != null && Loader.Self().GetIsBlackScreen())
				return getResources().getColor(R.color.notreadframe_black);
			else {
				
				if (Vova.GenresData.GetCurrentGenre() != null)
					return Loader.Self().GetHandshake().IsYouReporterFeed(Vova.GenresData.GetCurrentGenre().GetId())?getResources().getColor(R.color.notreadframe2):getResources().getColor(R.color.notreadframe);
				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Called through the handshake registration made in onCreate; restyles the screen and reloads
	 * the current genre by name, since feeds and styles may have changed.
	 */
	@Override
	public void Updated(DataHandshake new_handshake, DataHandshake old_handshake) {
		try {									
									
			ResetStyle();
			
			String name = Vova.GenresData.GetCurrentGenre().GetName();
			Vova.GenresData.GetCurrentGenre().GetId(); 
			
			// The reload should not slide the pager.
			bool_viewlist_animcancel = true;
			ViewList(name);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Returns the id of the first visible row, or an empty string when there is no AdapterGenre or
	 * no row.
	 */
	String GetCurrentId() {
		String id = "";
		try {
  			id = ((AdapterGenre)mListView.getAdapter()).GetDatas().get(mListView.getListView().getFirstVisiblePosition()).getId();
  								
		} catch (Exception e) { 				
			e.printStackTrace();
			id = "";
		}
		
		return id;
	}
	
	/**
	 * Reloads the current genre without animation and keeps the list at the same top row.
	 */
	public void RefreshList() {
				
		// Для правильного представления массива нужно сохранить
		bool_viewlist_animcancel = true;
		try {
			bool_scroll_after_viewlist = true;
			scroll_viewlist_to_id = GetCurrentId();
		} catch (Exception e) { }
		
		ViewList(false);
		
	}
	
	
	/**
	 * Set and cleared by popup events in handle; while true, back only closes the popup.
	 */
	boolean is_popup = false;
	
	
	
	/**
	 * Receives SettingHelper events: popup open and close, and a geo result carrying a DataFeed
	 * that is offered in a dialog.
	 */
	@Override
	public void handle(Integer event, Object param) {
		
		if (S.EVENT_MAINPAGES_POPUP_ON == event) 
			is_popup = true;
		
		else if (S.EVENT_MAINPAGES_POPUP_OFF == event) 
			is_popup = false;
		
		else if (S.EVENT_GEO_REQUEST_SUCCESS == event) {
			// A param that is not a DataFeed throws, is caught and no dialog is shown.
			try {
				DataHandshake.DataFeed feed = (DataHandshake.DataFeed)param;
				
				UiDialogGeo ui = UiDialogGeo.newInstance(feed);
				
				
				
				FragmentManager fm = getSupportFragmentManager();				
				ui.show(fm, "fragment_dialog_geo");
								
			} catch (Exception e) { }			
		}
		
	}
	
	/**
	 * Releases the views and adapters this instance holds and clears self, so the static listeners
	 * no longer reach it.
	 */
	@Override
	public void Close() {
		try {
			if (mListView != null) {
				
				// The list is emptied before the pager is closed and the field is dropped.
				mListView.setAdapter(new AdapterGenre.AdapterNull(), null);
				Vova.Close(ui_pager);
				
				mListView = null;
			}
		}
		catch (Exception e ) { }		
		
		try {
			if(pull_menu != null) {
				try {
					// The menu adapter is swapped on the view's own queue, and the field is nulled
					// there too.
					pull_menu.post(new Runnable() {
						
						@Override
						public void run() {
							try {
								if(pull_menu != null)
									pull_menu.setAdapter(new AdapterGenre.AdapterNull(), null);
								pull_menu = null;
							} catch(Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} catch(Exception ex) { }
		
		try {
			banner = null;
			button_set = null;
			ui_pager = null;
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			// An empty layout replaces the content so the released views are no longer attached.
			setContentView(new RelativeLayout(this));
		} catch(Exception ex) { }
		
		// Static listeners that run after this call get a null Self and their errors are caught.
		self = null;
		
	}
}
