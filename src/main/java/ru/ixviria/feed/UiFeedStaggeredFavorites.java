/*
 * Shows favorite feed items with the same staggered list, separate header and right-edge scroll
 * setup as the category feed, but without an updating drawer, refresh callbacks or load-more. The
 * adapter is created on attach, so until then RefreshFeedEmpty and handle have no adapter to use.
 * The empty-feed frame shows when the adapter count is zero, and handle refreshes both on the
 * favorites setting action.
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
import ru.ixviria.ui.StaggeredScroll;
import ru.ixviria.ui.UiStaggeredList;

public class UiFeedStaggeredFavorites extends SettingHelper.BindedRelativeLayout {
	public UiFeedStaggeredFavorites(Context context){
		// With no attribute set, null reaches both the superclass and the StaggeredScroll built
		// below.
		this(context,null);
	}
	public UiFeedStaggeredFavorites(Context context,android.util.AttributeSet attrs) {
		super(context,attrs);
		
		inflate(getContext(),ConstFeed.VIEW_PARSER.getLayoutFeed() , this);
		
		listView = (UiStaggeredList)findViewById(ConstFeed.VIEW_PARSER.getIDListView());
		listView.removeHeaderView(listView.ui_header);
		UiStaggeredList.UiHeader header = new UiStaggeredList.UiHeader(getContext(),listView);
		listView.setHeader(header);
		header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,VovaMetrics.d5));
		
		addView(header);
		
		frame_feedempty = findViewById(ConstFeed.VIEW_PARSER.getIDFeedEmpty());
		
		StaggeredScroll scroll = new StaggeredScroll(getContext(),attrs);
		addView(scroll);
		scroll.Set(listView);
		scroll.setLayoutParams(new RelativeLayout.LayoutParams((int)Q.getRealSize(5),ViewGroup.LayoutParams.MATCH_PARENT){{addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);}});
		
	}
	
	public UiStaggeredList listView;
	View frame_feedempty;
	
	AdapterFeedFavorites adapter;


	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		adapter = new AdapterFeedFavorites();
		listView.setAdapter(adapter);
		RefreshFeedEmpty();
		
		
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ru.ixviria.feed.CustomFeed.DataCustomItem item = null;
				try{
					// Subtracting the list's header count maps the click to a favorites index. A
					// failing Get is printed and the click is ignored.
					item = adapter.Get(position-listView.getHeaderViewsCountThis());
				}catch(Exception e){
					e.printStackTrace();
				}
				
		    	if(item!=null){
		    		ConstFeed.VIEW_PARSER.onClick(getContext(),item);
		    	}
			}
		});
		
	}
	
	void RefreshFeedEmpty(){
		ThreadTransanction.BAssert.log("adapter.getCount() "+adapter.getCount());
		if(adapter.getCount()==0){
			frame_feedempty.setVisibility(View.VISIBLE);
		}else{
			frame_feedempty.setVisibility(View.INVISIBLE);
		}
	}
	
	
	public void handle(Integer rAction,Object data){
		// Other action codes are ignored, so category changes and feed update events do not touch
		// this view.
		if(CustomFeed.SETTING_FAVORITES.equals(rAction)){
			adapter.notifyDataSetChanged();
			RefreshFeedEmpty();
		}
	}
}
