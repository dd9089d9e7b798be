/*
 * Shows one article, either as a native article view inside a pager or as a web page, depending on
 * whether the incoming link contains "ua.com.belrolia". onCreate calls init, which reads the link
 * and tracking method from the intent and builds the layout. For native links it loads the article
 * by id from local storage on a background transaction, falls back to an HTTP feed query, and then
 * renders through Set. Set fills the view, wires the favorite and share icons, rebuilds the
 * options-menu list and records the screen in the static stack shared by every instance. The
 * finish, back-key and handle methods remove that stack entry, close the view and react to popup
 * events.
 */
package ru.belrolia.reader3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import dordanex.ActivityContent;
import dordanex.ActivityContent.ContentMenuItem;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.ThreadTransanction.ThreadRunnable;
import dordanex.ThreadTransanction.ThreadStatus;
import dordanex.Vova;
import dordanex.Vova.XMLExtension.VovaJSONparser;
import dordanex.VovaActivity;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.common.U;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup.DataSetting;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiArticleView;
import ru.belrolia.reader3.ui.UiBarContent;
import ru.belrolia.reader3.ui.UiPager;
import ru.belrolia.reader3.ui.UiStack;
import ru.belrolia.reader3.ui.UiWebView;
import ru.belrolia.reader3.ui.UiWebView.IHandler;
import ru.ixviria.main.SettingHelper;
import ru.ixviria.main.SettingHelper.IBinder;

import ua.com.belrolia.R;

public class ActivityOneArticle extends VovaActivity implements IBinder{
	
	/**
	 * Static, so it is shared by every open instance in the process. Each instance keeps at most
	 * one entry, its cur_stackitem. Titles act as keys: before an entry is added, any entry with
	 * an equal title is removed, and finish removes the instance's own entry.
	 */
	public static ArrayList<StackItem> stack = new ArrayList<StackItem>();
    public enum StackItemType{LINK,MAIN,ARTICLE};
    
    /**
     * Stack entry; icon1 holds the "on" drawable and icon2 the "off" drawable of the same pair,
     * and both stay null unless SetIcon is called.
     */
    public static class StackItem
    {
    	public String title;
    	public Integer icon1,icon2;
    	public StackItemType type;
    	public Activity activity;
    	
    	public void SetIcon(int iconOn,int iconOff)
    	{
    		icon1=iconOn;
    		icon2=iconOff;
    	}
    	/**
    	 * Checks substrings in a fixed order, and the first match wins, so a type of "photo-video"
    	 * gets the photocam pair. A null type or one with no match leaves both icons null.
    	 */
    	public void SetDataType(String type)
    	{
    		if(type==null) return;
    		if(type.contains("photo")){SetIcon(R.drawable.photocam_on, R.drawable.photocam);return;}
    		if(type.contains("video")){SetIcon(R.drawable.video_on, R.drawable.video);return;}
    		if(type.contains("audio")){SetIcon(R.drawable.music_on, R.drawable.music);return;}
    		if(type.contains("infographics")){SetIcon(R.drawable.graphs_on, R.drawable.graphs);return;}
    		if(type.contains("cartoons")){SetIcon(R.drawable.karikatura_on, R.drawable.karikatura);return;}
    	}
    }
    
    /**
     * Removes this instance's stack entry and passes the view to Vova.Close before super.finish.
     * Nulling article makes any later Set or Refresh return early. Exceptions are printed so the
     * activity still finishes.
     */
    public void finish()
	{
		try {
			DeleteFromStack();
			Vova.Close(article);
			article=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
    
    UiArticleView article;
    /**
     * Mirrors whether the current article is in favorites; it is set in Set from
     * Loader.Self().ContainFavorite and flipped by the favorite click.
     */
    private boolean containfav;
    private ImageView icon_fav;
    private ImageView icon_social;
    private ImageView icon_menu;
    private ImageView icon_web;
    

    private UiBarContent ui_barcontent;
    
    FlurryStat.DataFlurryArticle flurry;
 	
 	/**
 	 * Rebuilds the menu from menuList every time it is shown, so items added by Set appear without
 	 * invalidation. menuList starts empty, so no items show before an article is rendered. Every
 	 * wrapped click returns true after forwarding.
 	 */
 	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();
		try {
			if(menuList!=null)
			{
				for (final ContentMenuItem item : menuList) {
					final MenuItem itemM=menu.add(item.name);
					itemM.setIcon(item.icon);
					itemM.setOnMenuItemClickListener(new OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem clicked) {
							item.listener.onMenuItemClick(clicked);
							return true;
						}
					});
				}
				return true;
			}
		} catch (Exception e) {e.printStackTrace();}
		return true;
	}
 	
    /**
     * Font size used for the last render; onResume compares it with the current setting to decide
     * whether to re-render.
     */
    int cur_font;
    
    /**
     * Tracking label passed to FlurryStat.StartArticleOpen: the "method" extra, else "Related", or
     * "DeepLinkOutside" when the intent carries a data URI.
     */
    String method;
    
    StackItem cur_stackitem;
    UiStack ui_stack;
    
    /**
     * Stays null until an article is rendered; init takes the direct Set path only if it is
     * already filled.
     */
    DataArticle cur_data=null;
    public void init()
    {
    	SettingHelper.Bind(this);
    	
    	try {
    		Bundle b=getIntent().getExtras();
            // A missing extras bundle and a missing "method" key both fall back to "Related".
            method=b!=null?b.getString("method"):null;
            if(method==null)method="Related";
            	
			if (Loader.IsBlackberry()) {
	    		if (Loader.IsPhone()) {
	    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
	    		}
    		} 
            
	        RelativeLayout rel=new RelativeLayout(this);
			View.inflate(this, R.layout.content_article,rel);
			
			View v;
			
			ui_stack=new UiStack(this);
			
			if(getIntent().hasExtra("link"))link=getIntent().getStringExtra("link");
            // A data URI overrides the "link" extra. When getData() is null, the exception is
            // swallowed and the extra value and method are kept. If neither exists, link stays ""
            // and the web branch is taken.
            try {
            	link=getIntent().getData().toString();
    			method="DeepLinkOutside";
    		} catch (Exception e) {

    		}
            
			if(link.contains("ua.com.belrolia"))
			{
				article=new UiArticleView(this);
				v=article;
				
				// In native mode, rel is hosted inside the pager, which becomes the content view;
				// in web mode rel itself is the content view.
				pager=new UiPager(this, ui_stack, rel);
				setContentView(pager);
				
				// Runs 400 ms after init on the main looper, and only in native mode, where pager
				// exists.
				Handler h = new Handler(Looper.getMainLooper());
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(S.FIRST_ONE.Get())U.PopupOne(ActivityOneArticle.this,pager);
					}
				}, 400);
			}
			else
			{
				// Both callbacks store the current URL in link and rebind the web icon, so the
				// external browser opens the page currently shown. Only onPageFinished also puts
				// the page title on the bar.
				webview=new UiWebView(this, new IHandler() {
					
					@Override
					public void onPageFinished(final String url,final String title) {
						link=url;
						ui_barcontent.SetText(title);
						icon_web.setVisibility(View.VISIBLE);
						icon_web.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Starter.OpenWeb(view.getContext(), url);
								FlurryStat.ArticleHTTPLinkOpenExternalBrowser(title, url);
							}
						});
					}
					
					@Override
					public void onLoad(final String url,final String title) {
						link=url;
						icon_web.setVisibility(View.VISIBLE);
						icon_web.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								Starter.OpenWeb(view.getContext(), url);
								FlurryStat.ArticleHTTPLinkOpenExternalBrowser(title, url);
							}
						});
					}
				});
				v=webview;
				setContentView(rel);
			}
			if(Loader.Self()!=null && Loader.Self().GetIsBlackScreen())rel.setBackgroundColor(Color.BLACK);
			
			rel.addView(v);
			
			// Places the content below the menu frame and lets it fill the rest of the layout.
			LayoutParams lp=new LayoutParams(v.getLayoutParams());
			lp.addRule(RelativeLayout.BELOW, R.id.frame_contentmenu);
			lp.height=LayoutParams.MATCH_PARENT;
			lp.width=LayoutParams.MATCH_PARENT;
			v.setLayoutParams(lp);
			
			if(Loader.Self().IsHidePanel())findViewById(R.id.frame_contentmenu).setVisibility(View.GONE);
			
			ui_barcontent=(UiBarContent)findViewById(R.id.ui_barcontent);
			
			icon_fav=(ImageView)findViewById(R.id.icon_contentfav);
			
			icon_web=(ImageView)findViewById(R.id.icon_contentweb);
			
			icon_social=(ImageView)findViewById(R.id.icon_contentsocial);
			
			if(Loader.getOsVersion()>7)icon_social.setVisibility(View.GONE);
			
			
			icon_menu=(ImageView)findViewById(R.id.icon_contentmenu);
			
			ui_barcontent.SetOnClick(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});

			// The favorite icon is INVISIBLE, which keeps its space, and the menu icon is GONE
			// until an article is rendered; Set makes the favorite and social icons visible.
			icon_fav.setVisibility(View.INVISIBLE);
			icon_menu.setVisibility(View.GONE);
			
			
			// Genre over an empty feed, used here only as local storage, with GetData for lookup
			// and SaveData for downloaded articles.
			final GenreArticle genre=new GenreArticle(new DataHandshake.DataFeed());
			genre.setTag(null);
			
			if(!link.contains("ua.com.belrolia"))
			{
				StackItem item=new StackItem();
				item.title=link;
				item.activity=this;
				item.type=StackItemType.LINK;
				cur_stackitem=item;
				
				// Removes every entry with the same link title, and finishes any other activity
				// still showing it, so only this newest instance remains. The i-- keeps the index
				// on the element that shifted into the removed slot; with matches at 0 and 2, both
				// are removed.
				for (int i = 0; i < stack.size(); i++) {
					StackItem it=stack.get(i);
					if(it.title.equals(cur_stackitem.title))
					{
						if(it.activity!=null && it.activity!=this)it.activity.finish();
						stack.remove(it);
						i--;
					}
				}
				stack.add(item);
				
				ui_barcontent.SetText(link);
				((WebView)v).loadUrl(link);
			}
			else
			{
		        ui_barcontent.SetText(Q.getStr(R.string.back).toUpperCase());
		        
		        try {
		        	// The id is the text between the first and second '='; for "...?id=123" it is
		        	// "123". A link without '=' throws, the exception is caught, and the article
		        	// stays empty.
		        	final String id=link.split("=")[1];
		        	if(cur_data!=null)Set(cur_data);
		        	else
		        	ThreadTransanction.execute("get article "+id+" from base", new ThreadRunnable<DataArticle>() {
						
						@Override
						public void result(ThreadStatus status,DataArticle res) {
							if(res==null)
							{
								ThreadTransanction.execute_http("get article "+id,new ThreadRunnable<DataArticle>() {
								
									@Override
									public void result(ThreadStatus status,DataArticle res)
									{
										if(res!=null)
										{
											Set(res);
											// Saved locally so the next open of the same id skips
											// the network.
											genre.SaveData(res);
										}
										else
										{
											// Both the local store and the feed returned nothing,
											// so the screen closes after a toast.
											Toast.makeText(ActivityOneArticle.this,Q.getStr(R.string.article_not_found), Toast.LENGTH_SHORT).show();
											finish();
										}
									}
									
									@Override
									public DataArticle run() {
										GenreArticle.Getter getter=new GenreArticle.Getter();
										// Queries the feed URL with "?id[]=" plus the id and takes
										// the first parsed article, or null when the list is empty
										// or null.
										VovaJSONparser.Parse(getter, Loader.Self().GetHandshake().feedurl()+"?id[]="+id);
										return getter.articles!=null && getter.articles.size()>0?getter.articles.get(0):null;
									}
								});
							}
							else
							Set(res);
						}
						
						@Override
						public DataArticle run() {
							return genre.GetData(id);
						}
					});
		        } catch (Exception e) {
					e.printStackTrace();
				}
			}
			
	        // Runs for both branches, after either the web load or the background fetch has been
	        // started.
	        ui_barcontent.setBackRightPadding((int) Q.getDim(R.dimen.main_genreheight));
	        cur_font=Loader.Self().getFontSizeArticles();
	        
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	init();
    }
    
    private void SetIconFav()
    {
    	try {
    		if(containfav)icon_fav.setImageResource(R.drawable.star_fav);
    		else
    		icon_fav.setImageResource(R.drawable.star);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Without a Loader instance, nothing below can work, so the screen closes.
    	if(Loader.Self()==null)
    	{
    		finish();
    		return;
    	}
    	try {
			ui_stack.Update();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			// Re-renders when the font setting changed while the screen was in the background, for
			// example from another screen. Failures are ignored.
			if(cur_font!=Loader.Self().getFontSizeArticles() && cur_data!=null)article.Set(cur_data);
		} catch (Exception e) {

		}
    }
    
    private void DeleteFromStack()
    {
    	try {
    		if(cur_stackitem!=null)stack.remove(cur_stackitem);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Same title-based deduplication as the link path in init, but other activities are not
     * finished. It reads cur_data, so Set must assign cur_data first, and the entry gets icons
     * from the article type.
     */
    private void AddInStack()
    {
    	try {
			StackItem item=new StackItem();
			item.title=cur_data.title;
			item.activity=this;
			item.type=StackItemType.ARTICLE;
			item.SetDataType(cur_data.type);
			cur_stackitem=item;
			
			for (int i = 0; i < stack.size(); i++) {
				StackItem it=stack.get(i);
				if(it.title.equals(cur_stackitem.title))
				{
					stack.remove(it);
					i--;
				}
			}
			stack.add(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Central render for a loaded article. The order matters: tracking starts, cur_font and
     * cur_data are stored, AddInStack reads cur_data, the stack UI updates, then the view renders.
     * The listeners capture this data, so each call rebinds them and replaces menuList.
     */
    private void Set(final DataArticle data)
    {
    	try {
			if(data==null)return;
	    	if(article==null)return;
	    	
	    	flurry=FlurryStat.StartArticleOpen(method,data,false);
	    	
	    	try {
				TagM.EventOpenScreen("/"+HandshakeUtil.Current().GetCurrentFeed().title+"/"+data.title);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	
	    	cur_font=Loader.Self().getFontSizeArticles();
	    	
	    	cur_data=data;
	    	
	    	AddInStack();
	    	ui_stack.Update();	
	    	
	        article.Set(data);
	    	
	    	icon_fav.setVisibility(View.VISIBLE);
	    	icon_social.setVisibility(View.VISIBLE);
	    	
	    	final OnClickListener favListener=new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// One full turn about the icon centre over 500 ms.
					RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			        anim.setDuration(500);
			        icon_fav.startAnimation(anim);

					// The flag is flipped before persisting, so the new state decides between
					// saving to and deleting from favorites.
					containfav = !containfav;
					SetIconFav();
					
					if (!containfav) {
						Loader.Self().DeleteFromFavorites(view.getContext(), data);
					} else {
						Loader.Self().SaveToFavorites(view.getContext(), data);
					}
				}
			};
	    	
			final OnClickListener shareListener= new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Uses the share dialog unless IS_OLD_SHARING is set. Otherwise it sends a
					// plain-text ACTION_SEND whose body is the title, a blank line and the link,
					// run through Uri.decode.
					if(!Loader.IS_OLD_SHARING)Starter.DialogShareActivity(ActivityOneArticle.this, data);
					else
					{
						DataArticle article = data;  
						GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault()); 
						c.setTime(new Date()); 
					    Intent sendIntent = new Intent(Intent.ACTION_SEND);
					    sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
					    String decode = Uri.decode(article.title + "\n\n" + article.link);
					    sendIntent.putExtra(Intent.EXTRA_TEXT,decode);
					    sendIntent.setType("text/plain");
					    FlurryStat.ArticleShare(data,"Other");
					    startActivity(sendIntent);
					}
				}
			};
	    	
	    	icon_fav.setOnClickListener(favListener);
	    	icon_social.setOnClickListener(shareListener);

	    	// Favorite state comes from the loader on each render, not from the previous article's
	    	// flag.
	    	if (!Loader.Self().ContainFavorite(data)) {
				containfav=false;
				SetIconFav();
			} else {
				containfav=true;
				SetIconFav();
			}
	    	menuList=new ArrayList<ContentMenuItem>();
	    	
			menuList.add(new ContentMenuItem(Q.getStr(R.string.menu_share), R.drawable.ic_menu_share, new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Passes a null view; the share listener never reads its view argument.
					shareListener.onClick(null);
					return true;
				}
			}));
			
			menuList.add(new ContentMenuItem(Q.getStr(R.string.menu_font), R.drawable.ic_menu_sort_by_size, new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Options come from the setting's type split on '|', with the first part
					// dropped. For example, "x|12|14|16" gives 12, 14 and 16; if the stored value
					// is "14", cur is 1. No dialog opens when the setting is missing.
					DataSetting data=Loader.Self().GetSettings().GetValue("Общие","Размер шрифта");
					if(data!=null)
					{
						String[] str;
						String[] parts=data.type.split("\\|");
						
						str=new String[parts.length-1];
						int cur=0;
						
						for (int i = 1; i < parts.length; i++) {
							str[i-1]=parts[i];
							if(data.GetValue().equals(parts[i]))cur=i-1;
						}
						
						boolean is_black=(Loader.Self()!=null && Loader.Self().GetIsBlackScreen());
						
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ActivityOneArticle.this,is_black?R.style.AlertDialogCustom_black:R.style.AlertDialogCustom));
						builder.setTitle("");
						
						final DataSetting data_final=data;
						final String[] str_final=str;
						final int current=cur;
						// Builds one TextView per option, coloured for the black or white theme.
						// The current option is drawn in the foreground colour.
						builder.setSingleChoiceItems(new BaseAdapter() {
							
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								float dps=ReaderApplication.Self().getResources().getDisplayMetrics().density;
								TextView txt=new TextView(ActivityContent.Self());
								
								txt.setText(str_final[position]);
								txt.setTextSize(18);
								
								txt.setPadding((int) (15*dps), (int) (15*dps), 0, (int) (15*dps));
								boolean is_black=(Loader.Self()!=null && Loader.Self().GetIsBlackScreen());
								
								if(is_black)
								{
									txt.setBackgroundResource(R.drawable.button_highlight_black);
									txt.setTextColor(Color.WHITE);
								}
								else
								{
									txt.setBackgroundResource(R.drawable.button_highlight_white);
									txt.setTextColor(Color.BLACK);
								}
									
								if(position==current)txt.setTextColor(ActivityContent.Self().getResources().getColor(R.color.foreground));
								return txt;
							}
							
							@Override
							public long getItemId(int position) {
								return 0;
							}
							
							@Override
							public Object getItem(int position) {
								return null;
							}
							
							@Override
							public int getCount() {
								return str_final.length;
							}
						}, cur, new DialogInterface.OnClickListener() {
						    // Stores the choice in both the setting and the loader, then
						    // re-renders through Set. Set also refreshes cur_font, so onResume
						    // does not render a second time.
						    public void onClick(final DialogInterface dialog, int item) {
						    	data_final.SetValue(str_final[item]);
						    	
						    	Loader.Self().setFontSizeArticles(str_final[item]);
						    	Set(cur_data);
						    	
						    	try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
						    }
						});
						
						AlertDialog alert = builder.create();
						alert.show();
					}
					
					return true;
				}
			}));
			
			ui_barcontent.Refresh(cur_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Stops the tracking session started in Set; flurry is still null if no article was ever
	 * rendered.
	 */
	@Override
	protected void onDestroy() {
		SettingHelper.Unbind(this);
		super.onDestroy();
		FlurryStat.StopArticleOpen(flurry);
	}
    
    /**
     * Scrolls the article back to the top; does nothing once finish has nulled the view.
     */
    public void Refresh()
    {
    	try {
    		if(article==null)return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
    	try {
			article.setSelection(0);
		} catch (Exception e) {
			
		}
    }
    
    public ArrayList<ContentMenuItem> menuList=new ArrayList<ContentMenuItem>();
    String link="";
    /**
     * Set through handle by the popup on and off events; while true, the back key sends an event
     * instead of closing.
     */
    boolean is_popup=false;
    
    /**
     * The back key is always consumed. Other keys go to super, and an exception results in
     * returning true.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		try {
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				if(is_popup)SettingHelper.Event(S.EVENT_ONE_BACK_POPUP_ON, null);
				else
					finish();
				return true;
			}
			return super.onKeyUp(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
    
    UiPager pager;
    UiWebView webview;

	/**
	 * Receives events through the SettingHelper binding made in init and released in onDestroy.
	 * REQUEST_ONE_BACK moves the pager back one page; it has no effect in web mode, where pager
	 * stays null.
	 */
	@Override
	public void handle(Integer event, Object param) {
		if(S.EVENT_ONE_POPUP_ON==event)is_popup=true;
		else
		if(S.EVENT_ONE_POPUP_OFF==event)is_popup=false;
		else
		if(S.REQUEST_ONE_BACK==event)
		{
			if(pager!=null)pager.selectPrev();
		}
	}
}
