/*
 * Shows favorite feed items in a plain list on a white background, using the layout and view ids
 * supplied by ConstFeed.VIEW_PARSER. The adapter is created only when the view is attached, so
 * RefreshFeedEmpty and handle depend on attachment having happened first. handle refreshes the
 * list and the empty-feed frame whenever the favorites setting action arrives.
 */
package ru.ixviria.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import ru.ixviria.main.SettingHelper;
import dordanex.ThreadTransanction;
import ru.ixviria.ui.UiListView;

public class UiFeedFavorites extends SettingHelper.BindedRelativeLayout {
	public UiFeedFavorites(Context context) {
		super(context);
		
		setBackgroundColor(Color.WHITE);
		inflate(getContext(),ConstFeed.VIEW_PARSER.getLayoutFeed() , this);
		listView = (UiListView)findViewById(ConstFeed.VIEW_PARSER.getIDListView());
		
		frame_feedempty = findViewById(ConstFeed.VIEW_PARSER.getIDFeedEmpty());
	}
	
	View frame_feedempty;
	
	AdapterFeedFavorites adapter;
	Integer feed_id;
	ListView listView;
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		adapter = new AdapterFeedFavorites();
		listView.setAdapter(adapter);
		RefreshFeedEmpty();
		listView.setVisibility(View.VISIBLE);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ThreadTransanction.BAssert.log("click");
				ru.ixviria.feed.CustomFeed.DataCustomItem item = null;
				try{
					// A fixed offset of one row is subtracted, so position 1 maps to item 0.
					// Whatever Get throws, such as for position 0, is printed and the click is
					// ignored.
					item = adapter.Get(position-1);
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
		ThreadTransanction.BAssert.log("adapter favorites.getCount() "+adapter.getCount());
		if(adapter.getCount()==0){
			frame_feedempty.setVisibility(View.VISIBLE);
		}else{
			frame_feedempty.setVisibility(View.INVISIBLE);
		}
	}
	
	public void handle(Integer rAction,Object data){
		if(CustomFeed.SETTING_FAVORITES.equals(rAction)){
			adapter.notifyDataSetChanged();
			RefreshFeedEmpty();
		}
	}
}
