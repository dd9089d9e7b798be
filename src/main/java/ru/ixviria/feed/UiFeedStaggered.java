/*
 * Shows the feed of the category currently chosen in ConstFeed.VIEW_PARSER as a staggered list,
 * with a separate header and a scroll view on the right edge. On attach it reads the category into
 * feed_id, builds an AdapterFeedCustom, and wires pull-to-refresh and load-more callbacks to
 * CustomFeed.Update and UpdateDown. handle reacts to three kinds of action: feed results for
 * feed_id, a change of the category setting (which swaps in a new adapter), and REQUEST_UPDATE
 * (which forces a refresh).
 */
package ru.ixviria.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import ru.ixviria.main.Q;
import ru.ixviria.main.SettingHelper;
import dordanex.ThreadTransanction;
import ru.ixviria.main.VovaMetrics;
import ru.ixviria.ui.DrawerUpdating;
import ru.ixviria.ui.StaggeredScroll;
import ru.ixviria.ui.UiStaggeredList;

public class UiFeedStaggered extends SettingHelper.BindedRelativeLayout {
	
	public UiFeedStaggered(Context context,android.util.AttributeSet attrs) {
		super(context,attrs);
		
		
		inflate(getContext(),ConstFeed.VIEW_PARSER.getLayoutFeed() , this);
		
		listView = (UiStaggeredList)findViewById(ConstFeed.VIEW_PARSER.getIDListView());
		listView.setDrawer(new DrawerUpdating());
		// The list's own header is removed and replaced by a UiHeader that is registered with the
		// list but added as a child of this layout.
		listView.removeHeaderView(listView.ui_header);
		UiStaggeredList.UiHeader header = new UiStaggeredList.UiHeader(getContext(),listView);
		listView.setHeader(header);
		header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,VovaMetrics.d5));
		
		addView(header);
		
		frame_feedempty = findViewById(ConstFeed.VIEW_PARSER.getIDFeedEmpty());
		
		StaggeredScroll scroll = new StaggeredScroll(getContext(),attrs);
		addView(scroll);
		
		scroll.Set(listView);
		// The scroll is pinned to the right edge at full height, with its width taken from
		// Q.getRealSize(5) cast to int.
		scroll.setLayoutParams(new RelativeLayout.LayoutParams((int)Q.getRealSize(5),ViewGroup.LayoutParams.MATCH_PARENT){{addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);}});
		
		
	}
	
	public UiStaggeredList listView;
	View frame_feedempty;
	
	AdapterFeedCustom adapter;
	Integer feed_id;
	
	public static Integer REQUEST_UPDATE = 1561095; 
	
	

	

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		feed_id = ConstFeed.VIEW_PARSER.getCurrentCategory();
		adapter = new AdapterFeedCustom();
		listView.setAdapter(adapter);
		RefreshFeedEmpty();
		
		listView.setCallback(new UiStaggeredList.ICallback() {
			
			@Override
			public void onUpdate() {
				ThreadTransanction.BAssert.log("onUpdate");
				// No refresh is scheduled while CustomFeed reports one running. The Handler posts
				// to the thread that created it, and feed_id is read when the Runnable runs one
				// second later, so a category switch in between updates the new feed.
				if(!CustomFeed.IsUpdating(feed_id)){
   			        new android.os.Handler().postDelayed(new Runnable() {
			        	public void run() {
			        		  CustomFeed.Update(feed_id);
				           
			           }
			        }, 1000);	
				}
				
			}
			
			@Override
			public void onDownUpdate() {
				ThreadTransanction.BAssert.log("onDownUpdate");
				new android.os.Handler().postDelayed(new Runnable() {
		        	public void run() {
		        		 CustomFeed.UpdateDown(feed_id);
			           
		           }
		        }, 1000);
			}
		});
		
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ru.ixviria.feed.CustomFeed.DataCustomItem item = null;
				try{
					// Header rows are subtracted so the click maps to an adapter index: with one
					// header, position 3 gives item 2. Any exception from Get is printed and the
					// click is ignored.
					item = adapter.Get(position-listView.getHeaderViewsCountThis());
				}catch(Exception e){
					e.printStackTrace();
				}
				
		    	if(item!=null){
		    		ConstFeed.VIEW_PARSER.onClick(getContext(),item);
		    	}
			}
		});
		
		if(CustomFeed.Is5MinutsLeft(feed_id)){
			CustomFeed.Update(feed_id);
		}
		if(CustomFeed.IsUpdating(feed_id))listView.setUpdating();
		listView.setDownupdatable(CustomFeed.IsHasMoreItems(feed_id));
	}
	
	void RefreshFeedEmpty(){
		ThreadTransanction.BAssert.log("adapter.getCount() "+adapter.getCount());
		if(adapter.isNullAdapter()){
			frame_feedempty.setVisibility(View.VISIBLE);
		}else{
			frame_feedempty.setVisibility(View.INVISIBLE);
		}
	}
	
	public void handle(Integer rAction,Object data){
		if(rAction.equals(CustomFeed.EVENT_FEED_UPDATED)||rAction.equals(CustomFeed.EVENT_FEED_UPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATED)){	
			// Events carry the feed id in data, and results for other feeds are ignored. Data
			// whose text is not an integer makes parseInt throw NumberFormatException.
			if(feed_id.equals(Integer.parseInt(data.toString()))){
				if(rAction.equals(CustomFeed.EVENT_FEED_UPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATE_ERROR)){
					
					ConstFeed.VIEW_PARSER.onErrorUpdating();
					
				}
				// Errors are reported but then handled like success: the adapter is refreshed, the
				// updating state is stopped, and load-more is recomputed.
				adapter.notifyDataSetChanged();
				RefreshFeedEmpty();
				
				listView.stopUpdate();
				
				listView.setDownupdatable(CustomFeed.IsHasMoreItems(feed_id));
			}
		}
		
		else if(ConstFeed.VIEW_PARSER.getCurrentCategorySetting().equals(rAction)){
			
			// Switching category resets the list to the top, with load-more off until the delayed
			// task below recomputes it from the new feed_id.
			listView.is_intop = true;
			listView.setDownupdatable(false);
			feed_id = ConstFeed.VIEW_PARSER.getCurrentCategory();
			adapter = new AdapterFeedCustom();
			listView.setAdapter(adapter);
			listView.setSelection(0);
			RefreshFeedEmpty();
			if(CustomFeed.Is5MinutsLeft(feed_id)){
				CustomFeed.Update(feed_id);
			}
			if(CustomFeed.IsUpdating(feed_id))listView.setUpdating();
				else listView.stopUpdate();
			new android.os.Handler().postDelayed(new Runnable() {
				public void run() {
					try{
						listView.setDownupdatable(CustomFeed.IsHasMoreItems(feed_id));
						listView.setSelection(0);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}, 100);
			
		}
		else if(REQUEST_UPDATE.equals(rAction)){
			// Unlike onUpdate, this starts an update without checking IsUpdating and shows the
			// updating state at once.
			CustomFeed.Update(feed_id);
			listView.setUpdating();
		}
		
	}
}
