/*
 * Shows one fixed feed, whose id is set through Set, in the staggered list with an updating
 * drawer, a separate header and a right-edge scroll. Both constructors share init for the view
 * setup. Set must come before attachment, because onAttachedToWindow passes feed_id to
 * AdapterFeedCustom and to every CustomFeed call, and handle compares it with the event data. On
 * attach it wires pull-to-refresh and load-more to CustomFeed with a one-second delay and starts
 * an update when Is5MinutsLeft holds. handle then applies update results for that feed only.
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

public class UiFeedStaggeredPreset extends SettingHelper.BindedRelativeLayout {
	

	
	void init(){
		inflate(getContext(),ConstFeed.VIEW_PARSER.getLayoutFeed() , this);
		
		listView = (UiStaggeredList)findViewById(ConstFeed.VIEW_PARSER.getIDListView());
		listView.setDrawer(new DrawerUpdating());
		listView.removeHeaderView(listView.ui_header);
		UiStaggeredList.UiHeader header = new UiStaggeredList.UiHeader(getContext(),listView);
		listView.setHeader(header);
		header.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,VovaMetrics.d5));
		
		addView(header);
		
		frame_feedempty = findViewById(ConstFeed.VIEW_PARSER.getIDFeedEmpty());
		
		// This scroll is built without attributes, as init has none to pass from either
		// constructor.
		StaggeredScroll scroll = new StaggeredScroll(getContext());
		addView(scroll);
		scroll.Set(listView);
		scroll.setLayoutParams(new RelativeLayout.LayoutParams((int)Q.getRealSize(5),ViewGroup.LayoutParams.MATCH_PARENT){{addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);}});
	}
	
	public UiFeedStaggeredPreset(Context context, android.util.AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	public UiFeedStaggeredPreset(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Only stores the id; an already attached view keeps its adapter until it is attached again.
	 */
	public void Set(Integer feed_id){
		this.feed_id = feed_id;
	}
	
	public UiStaggeredList listView;
	View frame_feedempty;
	
	AdapterFeedCustom adapter;
	Integer feed_id;


	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		adapter = new AdapterFeedCustom(feed_id);
		listView.setAdapter(adapter);
		RefreshFeedEmpty();
		
		listView.setCallback(new UiStaggeredList.ICallback() {
			
			@Override
			public void onUpdate() {
				ThreadTransanction.BAssert.log("onUpdate");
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
				// Load-more has no IsUpdating guard, so each call schedules its own UpdateDown one
				// second later.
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
					// Header rows are subtracted to get the adapter index. A failing Get is
					// printed and the click is ignored.
					item = adapter.Get(position-listView.getHeaderViewsCountThis());
				}catch(Exception e){
					e.printStackTrace();
				}
				
		    	if(item!=null){
		    		ConstFeed.VIEW_PARSER.onClick(getContext(),item);
		    	}
			}
		});
		
		// An immediate update starts when Is5MinutsLeft reports true for this feed. The list then
		// shows the updating state if CustomFeed reports one running.
		if(CustomFeed.Is5MinutsLeft(feed_id)){
			CustomFeed.Update(feed_id);
		}
		if(CustomFeed.IsUpdating(feed_id))listView.setUpdating();
		listView.setDownupdatable(CustomFeed.IsHasMoreItems(feed_id));
	}
	
	void RefreshFeedEmpty(){
		ThreadTransanction.BAssert.log("adapter.getCount() "+adapter.getCount());
		// The empty frame follows isNullAdapter rather than a zero count.
		if(adapter.isNullAdapter()){
			frame_feedempty.setVisibility(View.VISIBLE);
		}else{
			frame_feedempty.setVisibility(View.INVISIBLE);
		}
	}
	
	public void handle(Integer rAction,Object data){
		if(rAction.equals(CustomFeed.EVENT_FEED_UPDATED)||rAction.equals(CustomFeed.EVENT_FEED_UPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATED)){	
			// A null feed_id, when Set was never called, makes this comparison throw. Results for
			// other feeds are skipped.
			if(feed_id.equals(Integer.parseInt(data.toString()))){
				if(rAction.equals(CustomFeed.EVENT_FEED_UPDATE_ERROR)||rAction.equals(CustomFeed.EVENT_FEED_DOWNUPDATE_ERROR)){
					
					ConstFeed.VIEW_PARSER.onErrorUpdating();
					
				}
				adapter.notifyDataSetChanged();
				RefreshFeedEmpty();
				
				listView.stopUpdate();
				
				listView.setDownupdatable(CustomFeed.IsHasMoreItems(feed_id));
			}
		}
		
	}
}
