/*
 * Builds the left navigation panel from the handshake's feed groups held by Loader. Set() adds a
 * header row (UiItemLeftmenu) for each shown group and a clickable row (UiGenreListItem) for each
 * of its feeds. It records feed rows in list_uiGenreListItem and headers in items_title.
 * ChangeSelection, ResetList and ClickFirst walk only those two lists, so they see rows only after
 * Set() has run. A feed row click either opens an external URL or asks ActivityMain to select that
 * feed's id.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import dordanex.AbstractGenre;
import dordanex.Q;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreFav;
import ru.belrolia.reader3.genre.GenreMyNews;
import ru.belrolia.reader3.genre.GenreSettings;

import ua.com.belrolia.R;

public class UiLeftMenu extends RelativeLayout {
	/**
	 * Header rows added by Set(), in panel order; ChangeSelection highlights the one whose id
	 * equals the current feed group's title.
	 */
	ArrayList<UiItemLeftmenu> items_title = new ArrayList<UiItemLeftmenu>();

	RelativeLayout frame_dots;

	public UiLeftMenu(Context context) {
		super(context);
		inflate(context, R.layout.ui_leftpanel, this);

		dfg_mynews = new DataHandshake.DataFeedGroup();
		dfg_mynews.title = Q.getStr(R.string.mynews);

		frame_dots = (RelativeLayout)findViewById(R.id.frame_leftpanel_dots);
		linear = (LinearLayout)findViewById(R.id.frame_leftpanel);

		list_uiGenreListItem = new ArrayList<UiGenreListItem>();
		items_title = new ArrayList<UiItemLeftmenu>();
	}

	/**
	 * Feed rows registered by GetUiSection in creation order; index 0 is the row that ClickFirst
	 * and ResetList click as a fallback.
	 */
	ArrayList<UiGenreListItem> list_uiGenreListItem;

	public void setBlack() {
		linear.setBackgroundColor(Color.BLACK);
		frame_dots.setBackgroundColor(Color.BLACK);
	}

	public void setNoBlack() {
		linear.setBackgroundColor(Color.WHITE);
		frame_dots.setBackgroundColor(0xFFA73F2A);
	}

	/**
	 * Builds one feed row with the upper-cased title, an optional icon, a click listener and
	 * height main_genreheight_mini, and registers it for selection; it returns null if a
	 * Resources.NotFoundException is thrown.
	 */
	private UiGenreListItem GetUiSection(DataHandshake.DataFeed feed)
	{
		UiGenreListItem item = null;
		try
		{

			item = new UiGenreListItem(getContext());
			item.SetText(feed.getId(), feed.title.toUpperCase());
			
			if(feed.extra_data!=null)
			{
				item.SetIcon(feed.extra_data);
			}
			
			item.setOnClickListener(new GenreItemClickListener(feed));
			
			LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.main_genreheight_mini));	
			
			item.setLayoutParams(l);
			
			
			list_uiGenreListItem.add(item);
			item.SetUnSelected();
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
			item = null;
		}
		
		return item;
	}
	
	DataHandshake.DataFeedGroup dfg_mynews;
	LinearLayout linear;
	
	/**
	 * Rebuilds the panel from scratch, so it can run again whenever the handshake or the news
	 * settings change.
	 */
	public void Set()
	{

		items_title = new ArrayList<UiItemLeftmenu>();
            
			// Child 0 of the linear frame is kept; every later child came from an earlier Set()
			// call and is removed before the rows are re-added.
			while(linear.getChildCount()>1) {
				linear.removeViewAt(1);
			}
    		
		
		list_uiGenreListItem = new ArrayList<UiGenreListItem>();
 
		if(Loader.Self()==null || Loader.Self().GetHandshake()==null)
		{
		return;
		}
		
		ArrayList<DataHandshake.DataFeedGroup> feed_groups = Loader.Self().GetHandshake().feed_groups;

		

		for (DataHandshake.DataFeedGroup dfg : feed_groups) {
    		
			if(dfg.isRight())
        	{
        		continue;
        	}
			
	           // A customizable group shows only the feeds switched on in the news settings group,
	           // in settings order: settings [b=true, a=true, c=false] over feeds [a, b, c] give
	           // rows b then a.
	           if(dfg.isCustomizable())
	        	{
	        		ArrayList<DataHandshake.DataFeed> list = new ArrayList<DataHandshake.DataFeed>();
	       
	        			ArrayList<DataSettingGroup> datas = new ArrayList<DataSettingGroup>();
	        			
	        			// Until settings are loaded, datas stays empty, so the group gets neither
	        			// rows nor a header.
	        			if(Loader.Self().GetSettings().IsLoaded())
	        			{
		        			datas = Loader.Self().GetSettings().GetUpdateArray();
	        			}
	
	           			// Collect the feeds enabled in the news settings
	           			for (DataSettingGroup sg : datas) {
	           				if(sg.getId().equals(GenreSettings.ID_NEWS))
	        				{
	        					for (DataSettingGroup.DataSetting setting : sg.settings) {
	        						
	        						if(Boolean.parseBoolean(setting.GetValue().toString()))
	        						{
	        							for (DataHandshake.DataFeed data : dfg.feeds) {
											if(data.getId().equals(setting.id))
											{
												list.add(data);
												break;
											}
										}
	        						}
	        						
	        					}
	        				}
	           			}

	        			
	        		
	        		// The header is added only when at least one feed is enabled, so a group with
	        		// every feed off disappears.
	        		if(list.size()>0)
	        		{
	            		UiItemLeftmenu item = new UiItemLeftmenu(getContext());

	            		item.SetValues(dfg.title, dfg, dfg.extra_data!=null ? dfg.extra_data.style : null);

	        			items_title.add(item);
	        			linear.addView(item);
	        			
	        			ArrayList<DataHandshake.DataFeed> list_feeds = list;
	                	if(list_feeds!=null && list_feeds.size()>0)
	                	{
	                		for (DataHandshake.DataFeed feed : list_feeds) {
	                			linear.addView(GetUiSection(feed));
							}
	                	}		            
	        		}

	        		continue;
	        	}		
	           
	        	UiItemLeftmenu item = new UiItemLeftmenu(getContext());
	        	
	        	// The home group becomes a header that selects GenreMyNews directly and never gets
	        	// feed rows; it is omitted while the my-news genre has no feeds.
	        	if(dfg.isHome() )
	        	{
	        		if(Loader.Self().genre_mynews.getFeeds().size()==0)
		           	{
		           		continue;
		           	}
	        		
	        		item.SetHome();
	        		item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityMain.Self().SelectId(GenreMyNews.ID);
						}
					});	        		
	        	}
	        	else
	        	{
	        		item.SetValues(dfg.title, dfg, dfg.extra_data!=null ? dfg.extra_data.style : null);
	        	}

    			items_title.add(item);
    			linear.addView(item);
    	        
	        	if(dfg.isHome())
	        	{
	        		continue;
	        	}

	        	
	        	ArrayList<DataHandshake.DataFeed> list_feeds = dfg.feeds;
	        	if(list_feeds!=null && list_feeds.size()>0)
	        	{
	        		for (DataHandshake.DataFeed feed : list_feeds) {
	        			
	        			linear.addView(GetUiSection(feed));
	        			
					}
	        	}
		}

    	// Clear the separator line of the last item in each section
    	int n = linear.getChildCount();
    	UiGenreListItem last = null;
    	// With children [fixed, H1, A, B, H2, C], last is B when H2 is reached, so B is cleared; C
    	// is cleared after the loop because no header follows it.
    	for (int i = 0; i < n; i++) {

    		View v = linear.getChildAt(i);
    		if(v instanceof UiGenreListItem)
    		{
    			last = (UiGenreListItem) v;
    		}
    		else
    		{
    			if(last!=null)
    			{
					last.ClearLine();
					last = null;
    			}
    		}
		}
    	if(last!=null)
    	{
    		last.ClearLine();
    	}
	}
	

	/**
	 * Selects feed rows whose id equals the genre's id, and the header matching the group of the
	 * handshake's current feed; returns true only if such a header exists.
	 */
	public boolean ChangeSelection(AbstractGenre genre) {

		String id = genre.GetId();

		DataHandshake.DataFeedGroup d = null;
		try {
			DataHandshake.DataFeed feed = Loader.Self().GetHandshake().GetCurrentFeed();
			d = Loader.Self().GetHandshake().GetFeedGroup(feed);
		} catch (Exception e) {
			// If the lookup throws, d stays null, so every header is unselected and false is
			// returned.
			e.printStackTrace();
		}

		for (UiGenreListItem i : list_uiGenreListItem) {
			if(i.GetId().equals(id))
			{
				i.SetSelected();
			}
			else
			{
				i.SetUnSelected();
			}
		}

		boolean bool_find = false;
		
		for (UiItemLeftmenu i : items_title) {
			if(d!=null && d.title.equals(i.id))
			{
				bool_find = true;
				i.SetSelected();
			}
			else
			{
				i.SetUnselected();
			}
		}

		return  bool_find;
	}



	/**
	 * Reselects the feed row whose text equals the genre name upper-cased, matching GetUiSection;
	 * it does nothing for a null genre or the current one.
	 */
	public void ResetList(AbstractGenre mLastGenre) {
		if(mLastGenre ==  Vova.GenresData.GetCurrentGenre() || mLastGenre == null)
		{
			return;
		}
		String name = mLastGenre.GetName();
        boolean b_find = false;
		for (UiGenreListItem i : list_uiGenreListItem) {
			if(i.GetText().equals(name.toUpperCase()))
			{
				i.SetSelected();
				b_find = true;
			}
			else
			{
				i.SetUnSelected();
			}
		}
        // With no match, and a genre other than settings or favourites, the first feed row is
        // clicked, which selects that feed through GenreItemClickListener.
        if(!b_find)
        {
            if(!name.equals(GenreSettings.NAME) && !name.equals(GenreFav.NAME) && list_uiGenreListItem.size() > 0)
            {
                list_uiGenreListItem.get(0).performClick();
            }
        }
	}

	private final class GenreItemClickListener implements OnClickListener {
		private final DataHandshake.DataFeed feed;

		private GenreItemClickListener(DataHandshake.DataFeed feed) {
			this.feed = feed;
		}

		@Override
		public void onClick(View v) {
            try{

                // An external feed with an app URL opens it via Starter instead of selecting a
                // row.
                if (feed.isExternal() && feed.getAppUrl()!=null) {
                    Starter.OpenWeb(getContext(), feed.getAppUrl());
                } else {

                    if(v instanceof UiGenreListItem)
                    {
                        ((UiGenreListItem)v).SetSelected();
                    }

                    ActivityMain.Self().SelectId(feed.getId());

                }

            }catch(Exception e)
            {
                e.printStackTrace();
            }

		}
	}

	/**
	 * Clicks the first feed row, if any, through the same listener as a user tap.
	 */
	public void ClickFirst()
	{
		if(list_uiGenreListItem!=null && list_uiGenreListItem.size() > 0)
		{
			list_uiGenreListItem.get(0).performClick();
		}
	}
}
