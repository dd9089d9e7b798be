/*
 * Shows an article as a scrolling grid of item views built from data supplied by
 * Const.DATA_PARSER. Set stores the url and either asks the parser to download it or, if it is
 * already downloaded, runs ThreadTransanction.execute_ui: the run step builds the Item list,
 * reshapes it in AdditionalEditing and prepares each item, and the result step attaches a
 * HisAdapter and restores position from a navigation token or a saved StateObj. The scroll
 * listener installed in the constructor shares fields such as speed, firstvisible, last_scroll and
 * is_loaded with the rest of the class. It reports a 0..1 top-visibility fraction through
 * ICallback and asks off-screen items to close. Detaching from the window destroys the items and
 * releases the adapter.
 */
package ru.ixviria.uiarticle;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.ixviria.comments.Comments;
import ru.ixviria.comments.ConstComments;
import ru.ixviria.comments.DataNode;
import ru.ixviria.main.A;
import ru.ixviria.main.Q;
import ru.ixviria.main.R;
import ru.ixviria.main.SettingHelper;
import dordanex.ThreadTransanction;
import dordanex.Vova.Utils;
import dordanex.Vova;
import ru.ixviria.main.VovaActivity;
import ru.ixviria.main.VovaMetrics;
import ru.ixviria.ui.MyGridView;
import ru.ixviria.ui.item.ImageItem;
import ru.ixviria.ui.item.Item;
import ru.ixviria.ui.item.TextItem;

public class UiArticleView extends SettingHelper.BindedRelativeLayout implements VovaActivity.IStateSaver{
	public String token;
	/**
	 * Event id posted through SettingHelper.Event at the end of the result step in Set, once the
	 * article is shown.
	 */
	public static Integer EVENT_ON_LOAD = 93146247;
	
	/**
	 * Article address passed to the Const.DATA_PARSER calls and compared with the param of
	 * Comments.EVENT_CHANGE_NODE in handle.
	 */
	public String url;
	
	/**
	 * Отправка состояния скрола по статье: 1 - начало статьи полностью видно,
	 * 0 - начало статьи прокручено.
	 */
	public interface ICallback{
		public void scrollTop(float frac);
	}	
	HisAdapter adapter;
	/**
	 * Starts as a no-op so scrollTop can be called before setCallback has been used.
	 */
	ICallback callback = new ICallback() {
		
		@Override
		public void scrollTop(float frac) {
			
		}
	};
	public void setCallback(ICallback aCallback){
		callback = aCallback;
	}
	public UiArticleView(Context context) {
		super(context);
		// Inflates the layout into this view, so the findViewById lookups below must come after
		// it.
		inflate(getContext(), R.layout.ui_article_view, this);
		grid = (MyGridView)findViewById(R.id.grid);
		
		
	
		// Registers for saveState and restoreState with the activity reached through the context.
		VovaActivity.AddStateSaver(this.getContext(), this);		
		setBackgroundColor(Const.COLOR_BACKGROUND);
		text_update = (TextView)findViewById(R.id.text_article_view);
		ui_progress = (RelativeLayout)findViewById(R.id.ui_progress_article_view);
		// The progress container only gets a child view when Const supplies one.
		if (Const.GET_PROGRESS!=null){
			ui_progress.addView(Const.GET_PROGRESS.getView(getContext()));
		}
		if (Const.COLOR_UPDATE_BUTTON!=null){
			text_update.setBackgroundColor(Const.COLOR_UPDATE_BUTTON);
		}
		text_update.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry starts a new download of the current url and hides the button;
				// ShowTryAgain brings it back if loading fails again.
				Const.DATA_PARSER.Download(url);
				v.setVisibility(View.INVISIBLE);
			}
		});
		grid.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Largest bottom seen for the item at position 1, kept across calls so the fraction
			// below is measured against its unscrolled place.
			int max = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Going idle resets speed and makes the next onScroll take a fresh baseline
				// instead of measuring against old data.
				if(scrollState == SCROLL_STATE_IDLE){
					speed = 0;
					lastFirstVisibleItem = -1;
				}
			}

			private long timeStamp = System.currentTimeMillis();
			private int lastFirstVisibleItem = -1;
			private int lastTop = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(totalItemCount > 0){
					long lastTime = System.currentTimeMillis();
					// Speed is measured only while the same item stays first, as distance in view
					// heights per second, capped at 5. Example: the top moves 120 px in 40 ms on
					// an 800 px high view, giving 120*1000/(40*800) = 3.75.
					if(lastFirstVisibleItem == firstVisibleItem){
						int current_top = grid.getChildAt(0).getTop();
						try{
							if (lastTop - current_top != 0){
							speed = ((Math.abs(lastTop - current_top)*1000.0f / ((lastTime - timeStamp) * getMeasuredHeight()))) ;
							}
							if (speed > 5){
								speed = 5;
							}
						}catch(Exception ex){
							speed = 0;
						}
					}

					// The baseline is stored on every call, so after the first item changes the
					// next call measures from the new item's top.
					timeStamp = lastTime;
					lastFirstVisibleItem = firstVisibleItem;
					lastTop = grid.getChildAt(0).getTop();
				}
				try {
					int j = 0;
					// Children are indexed from 0 while items use adapter positions, hence the
					// separate counter j. Items that ask for it get their distance from the top
					// and from the bottom of this view.
					for (int i = firstVisibleItem; i < (visibleItemCount + firstVisibleItem); i++) {
						Item item = items.get(i);						
						if (item.isNeedScroll()){
							View v = grid.getChildAt(j);
							item.onScroll(v.getTop(), getMeasuredHeight()-v.getBottom());
						}
				        j++;
				    }	

					// Runs only when the visible window changes. scroll_delay becomes the time in
					// ms between changes of the first visible item, and every item outside the
					// window gets requestOnClose.
					if (firstvisible != firstVisibleItem ||
							visibleItemCount != visiblecount){
							if (firstvisible != firstVisibleItem){								
								Long current = System.currentTimeMillis();
								scroll_delay = current - scroll_delay_last; 
								scroll_delay_last = current; 
							}

							firstvisible = firstVisibleItem;
							visiblecount = visibleItemCount;

							if (items != null){
								for(int i = 0;i < firstvisible;i++){
									items.get(i).requestOnClose();
								}
								for(int i = firstvisible+visiblecount;i < totalItemCount;i++){
									items.get(i).requestOnClose();
								}
							}
					}
			    }catch (Exception e){}

				try {

					// After restoreState, the saved fraction is reported once, before any new
					// measurement.
					if (is_need_send_scroll){
						is_need_send_scroll = false;
						last_scroll = last_state.last_scroll;
						callback.scrollTop(last_scroll);
					}
					
					// While item 0 or 1 is first, the fraction is the bottom of the item at
					// position 1 against its largest seen bottom: with max 600 and bottom 150, f =
					// 1 - 450/600 = 0.25. Further down, 0 is reported once.
					if(firstVisibleItem < 2 && totalItemCount > 0 && is_loaded){
						View v = grid.getChildAt(0);
						if(firstVisibleItem == 0){
							v = grid.getChildAt(1);
						}
						if(max < v.getBottom()) max = v.getBottom();
						float f = 1.f -  (float)(max - v.getBottom()) / max;
						if (f < 0)f = 0;
						if (f> 1)f = 1;
						if (last_scroll != f){
							last_scroll = f;
							callback.scrollTop(f);
						}
					}else if (is_loaded){
						if (last_scroll != 0.0){
							last_scroll = 0.0f;
							callback.scrollTop(last_scroll);
						}
					}
					
				} catch (Exception e) {
				}				
			}
		});
	}

	RelativeLayout ui_progress;
	public TextView text_update;

	@Override
	protected void onDetachedFromWindow() {
		// Teardown order: each item is destroyed with failures only printed so the rest still run,
		// then the list is cleared and dropped, the grid loses its adapter and the adapter drops
		// its list.
		super.onDetachedFromWindow();
		ui_progress.removeAllViews();
		callback = null;
		if(items != null){
			try {
				for(Item item: items){
					try {
						item.destroy();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
			}

			items.clear();
			items = null;
		}

		grid.setAdapter(null);

		if (adapter != null){
			adapter.Close();
			adapter = null;
		}
	}

	MyGridView grid;
	/**
	 * Rewrites items in place before they are prepared, keeping i and n in step with every insert
	 * and removal. For an ImageItem whose url appeared earlier, the earlier copy is removed, so
	 * the last one stays. A TextItem that renders empty after dropping <!--more--> is removed,
	 * text with line breaks becomes one item per line, and other text is cut into sentence chunks.
	 */
	protected void AdditionalEditing(){
		try{
			int n = items.size();
			for(int i = 0; i < n; i++){
				Item item = items.get(i);
				if(item instanceof ImageItem){
					ImageItem item_me = (ImageItem)item;

					for(int j = 0; j < i; j++){
						Item item22 = items.get(j);
						if(item22 instanceof ImageItem){
							ImageItem image_item = (ImageItem)item22;
							if(image_item.url.equals(item_me.url)){
								items.remove(j);
								// Removing an earlier index shifts this item to i-1, so i-- and
								// the loop's i++ land on the next item.
								i--;
								n--;
								break;
							}
						}
					}		
					continue;
				}
				if(item instanceof TextItem){
					TextItem item_me = ((TextItem)item);
					String str = item_me.str;
					str = str.replaceAll("<!--more-->", "").trim();
					CharSequence ss = null;
					try {
						ss = Html.fromHtml(str);
						ss = trim(ss);
					} catch (Exception e) {
					}
					// trim returns null when only whitespace remains, so both null and empty mean
					// nothing visible.
					if ((ss == null || ss.length() == 0)){
						items.remove(i);
						i--;
						n--;
						continue;
					}

					String[] strs = str.split("\n");
					int n2 = strs.length;
					if (n2 != 1){
						int added = 0;
						for(int j = 0; j < n2; j++){
							// Lines of one character or less are dropped. New items go right after
							// the original, which is then removed; i-- makes the loop revisit the
							// first new item, so each line is checked again as its own TextItem.
							if (strs[j].length() > 1){
								// Lines over 15 characters are logged as their first 10 and last
								// 10 characters.
								ThreadTransanction.BAssert.log(strs[j].length() > 15 ?  (strs[j].substring(0,10)+"..." + strs[j].substring(strs[j].length()-10)): strs[j]);
								TextItem item22 = new TextItem(this, strs[j]);
								items.add(i+1+added, item22);
								added++;
								n++;
							}
						}
						items.remove(i);
						n--;
						i--;
						item_me.str = str;
						continue;
					}
					// Sentences are joined back with '. ' until a chunk exceeds 200 characters,
					// and then a new chunk starts; a final chunk under 50 characters is appended
					// to the one before. Example: sentences of 150, 120 and 30 characters give a
					// 273-character chunk and a 30-character tail, which is merged into it,
					// leaving a single item.
					strs = str.split("\\. ");
					n2 = strs.length;
					if (n2 != 1){
						StringBuilder current = new StringBuilder();
						ArrayList<StringBuilder> lst_str = new ArrayList<StringBuilder>();
						lst_str.add(current);
						for(int j = 0; j < n2; j++){
							if (strs[j].length() > 0){
								if (current.length() == 0){
									current.append(trim(strs[j]));
								}else{
									current.append(". ").append(trim(strs[j]));
								}
								if (current.length() > 200){
									if (n2-1 != j)current.append(".");
									current = new StringBuilder();
									lst_str.add(current);
								}
							}
						}
						if (current.length() == 0){
							lst_str.remove(current);
						}

						if (lst_str.size() > 1){
							if (current.length() < 50){
								lst_str.get(lst_str.size()-2).append(" ").append(current.toString());
								lst_str.remove(current);
							}
							int index = 0;
							for(StringBuilder sb : lst_str){
								TextItem item22 = new TextItem(this, sb.toString());
								// Later chunks clear is_top_padding so only the first piece keeps
								// the spacing above it.
								if (index != 0){
									item22.is_top_padding = false;
								}
								items.add(i+1+index, item22);
								n++;
								index++;
							}

							items.remove(i);
							n--;
							// After the original is removed the new chunks fill i..i+index-1, and
							// this plus the loop's i++ moves past them.
							i+=(index-1);
						}
					}							
					item_me.str = str;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	ArrayList<Item> items;
	/**
	 * Empty until loaded; an item with a getter contributes link_cache only when that is set, and
	 * other image items contribute their url.
	 */
	public ArrayList<String> GetImageUrls(){
		ArrayList<String> lst = new ArrayList<String>();
		if (!is_loaded){
			return lst;
		}
		for(Item item : items){
			if (item instanceof ImageItem){
				ImageItem ii = (ImageItem)item;					
				if (ii.getter != null){
					if (ii.link_cache!=null)lst.add(ii.link_cache);
					
				}else{
					lst.add(ii.url);
				}				
			}
		}
		return lst;
	}
	/**
	 * Unlike Share, this is ignored until the article is loaded.
	 */
	public void Favorite(){
		if (!is_loaded){
			return;
		}
		Const.DATA_PARSER.Favorite(url);
	}
	
	public void Share(){		
		Const.DATA_PARSER.Share(getContext(), url);
	}

	public void setToken(String aToken){
		token = aToken;
	}
	/**
	 * Resets the view for a new url. If the parser reports it as not downloaded, only Download is
	 * called here and the progress stays visible; otherwise the run step builds the items and the
	 * result step shows them.
	 */
	public void Set(String aUrl){
		url = aUrl;
		grid.setAdapter(null);
		items = new ArrayList<Item>();
		text_update.setVisibility(INVISIBLE);
		ui_progress.setVisibility(VISIBLE);
		grid.setVisibility(VISIBLE);
		if(!Const.DATA_PARSER.IsDownloaded(url)){
			Const.DATA_PARSER.Download(url);
		}else{
			ThreadTransanction.execute_ui("articleview prepare", new ThreadTransanction.ThreadRunnable<Object>() {

				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus,
						Object aResult) {
					try {
						// A null result means no article text or no usable items, so the retry
						// button is shown.
						if (aResult == null){
							ShowTryAgain();
							return;
						}
						if (grid == null) return;
						adapter = new HisAdapter(items);
						grid.setAdapter(adapter);
						// A navigation token selects the first item matching its part, or position
						// 0, at offset VovaMetrics.d75, and clears any saved state. Comments are
						// requested now if the node already has the comment; otherwise handle does
						// it on a later EVENT_CHANGE_NODE.
						if (token !=null){
							UiArticleNavigation.DataNav nav = UiArticleNavigation.Get(token);
							if (nav!= null){
								UiArticleNavigation.RemoveDelayed(token);
								int i = 0;
								boolean is_find = false;
								for(Item aitem : items){
									if (aitem.isMe(nav.part_type, nav.part)){
										is_find = true;
										break;
									}
									i++;
								}
								if (!is_find) i = 0;
								grid.setSelectionFromTop(i, VovaMetrics.d75);
								last_state = null;
								DataNode node = Comments.getNode(url);
								if (node!= null && nav.comment_id!=null && node.isHaveComment(nav.comment_id)){
									UiArticleNavigation.Remove(token);
									ConstComments.ENGINE.requestComments(getContext(), nav.part, 
											nav.part_type, url, nav.comment_id);
									token = null;
								}else{
									is_need_comments_update = true;
								}
							}else{
								token = null;
							}
						}
						if (last_state != null){
							// Clamps the saved position to the last item in case the article now
							// has fewer items.
							if (last_state.prev_item_num >= items.size()){
								last_state.prev_item_num = items.size()-1;
							}
							grid.setSelection(last_state.prev_item_num);
						}
						A.fadein(grid, 300);
						A.fadeout(ui_progress, 300);
						is_loaded = true;
						
						SettingHelper.Event(EVENT_ON_LOAD);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public Object run() {	
					// If GetItems throws or returns no items, the url's cache is cleared and null
					// makes the result step show retry. An item whose Prepare throws is removed,
					// stepping i back so the next item is not skipped.
					String str = Const.DATA_PARSER.GetArticle(url);
					if(str != null){
						items = null;
						
						try {
							items = Const.DATA_PARSER.GetItems(UiArticleView.this, url, str);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(items == null || items.size() == 0){
							Const.DATA_PARSER.ClearCache(url);
							return null;
						}
						Const.DATA_PARSER.onLoadDataSync(url, str);
						AdditionalEditing();
						int n = items.size();
						for(int i = 0; i < n; i++)
						{
							try{
								items.get(i).Prepare();
							}catch (Exception e){
								items.remove(i);
								i--;
								n--;
								e.printStackTrace();
							}
						}
						return new Integer(1);
					}
					return null;
				}
			});
		}
	}

	@Override
	public void handle(Integer event, Object param) {
		Const.DATA_PARSER.handler(this, event, param);
		if (event.equals(Comments.EVENT_CHANGE_NODE)){
			if (is_need_comments_update){
				if (url.equals(param)){		
					is_need_comments_update = false;
					UiArticleNavigation.DataNav nav = UiArticleNavigation.Get(token);
					DataNode node = Comments.getNode(url);
					if (nav!= null && node!= null && node.isHaveComment(nav.comment_id)){
						ConstComments.ENGINE.requestComments(getContext(), nav.part, 
								nav.part_type, url, nav.comment_id);
					}
				}
			}
		}
	}
	
	boolean is_need_comments_update = false;
	
	int firstvisible = 0;
	int visiblecount = 0;
	/**
	 * Starts outside 0..1 so the first computed fraction always differs from it and is reported.
	 */
	float last_scroll = -0.001f;
    long scroll_delay_last = System.currentTimeMillis();  
	public long scroll_delay = 1000;
	public float speed = 0;
	boolean is_loaded = false;
	
	/**
	 *  Отрезать пробелы справа и слева.
	 */
	public static CharSequence trim(CharSequence se){
		if(se == null){
			se = "";
		}else{
			try {
				int i = se.length();
				if(i == 0){
					se = null;
				}else{
					for(; --i >= 0;){
						if(!Character.isWhitespace(se.charAt(i)) && se.charAt(i)!='\n'){
							break;
						}
					}
					int j = 0;
					for(; j < se.length();){
						if(!Character.isWhitespace(se.charAt(j)) && se.charAt(j)!='\n'){
							break;
						}
						j++;
					}
					
					if(i >= j){
						se = se.subSequence(j, i + 1);
					}else{
						se = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return se;
	}
	
	
	/**
	 * Вычисление желаемой ширины.
	 */
	static Integer _w = null;
	/**
	 * Tablets in portrait subtract getRealSize(30) from the base width, tablets in landscape add
	 * getRealSize(100), phones in landscape add getRealSize(40) and phones in portrait use it
	 * unchanged.
	 */
	public static int getImgW(){		
		int w = 0;
		if (!Utils.IsPhone())
		{
			if (Utils.IsPortrait()){
				w = (int)((float)Q.getW() - Q.getRealSize(30));
			}else{
				w = (int)(Q.getW()+Q.getRealSize(100));
			}
		}else{
			if (Utils.IsPortrait()){
				w = (int)(Q.getW());
			}else{
				w = (int)((float)Q.getW() + Q.getRealSize(40));
			}
		}
		return w;
	}
	
	
	public void ShowTryAgain() {
		A.fadein(text_update, 300);
	}
	/**
	 * getItemViewType returns the position and getViewTypeCount the item count, at least 1, so the
	 * grid only offers a recycled view back to the same position.
	 */
	public static class HisAdapter extends BaseAdapter implements Vova.IClosable {		
		List<Item> objects;

		public HisAdapter(List<Item> objects) {
			this.objects = objects;			
		}
		public boolean hasStableIds() {
			return true;
		}
		public int getCount() {
			try{
				return objects.size();
			}catch(Exception ex){
				
			}
			return 0;

		}

		public Object getItem(int pos) {
			try{
				return objects.get(pos);
			}catch(Exception ex){}
			return 0;
		}

		public long getItemId(int pos) {

			return pos;
		}


		public View getView(int pos, View convertView, ViewGroup parent) {
			View res = null;
			try {
				Item item = objects.get(pos);
				// The item is notified and builds a view on every call, but a non-null convertView
				// is returned in its place; any failure yields an empty View.
				item.requestGetItem();
				View itemView = item.GetItem(null);
				if(convertView == null)
				{
					res=itemView;
				}else{
					res=convertView;
				}
			} catch (Exception e) {
				e.printStackTrace();				
				res=new View(parent.getContext());
			}

			return res;
		}
		@Override
		public int getItemViewType(int position) {			
			return position;
		}

		@Override
		public int getViewTypeCount() {
			try{
				if(getCount() > 0){
					return getCount();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}			
			return 1;
			
		}

		@Override
		public void Close() {
			// After Close, getCount falls back to 0 through its catch.
			objects = null;			
		}
	}

	
	/**
	 * Snapshot made by saveState: the first visible position and the last reported fraction.
	 */
	public static class StateObj{
		Integer prev_item_num = 0;
		float last_scroll = 0;
	}
	@Override
	public String getSaveStateId() {
		return "UiArticleView";
	}
	@Override
	public Object saveState() {
		StateObj state;
		try{
			state = new StateObj();
			state.last_scroll = last_scroll;
			state.prev_item_num = grid.getFirstVisiblePosition();
		}catch(Exception e){
			// A failure still returns a default state at position 0.
			state = new StateObj();
		}
		return state;
	}
	
	StateObj last_state;
	private boolean is_need_send_scroll = false;
	@Override
	public void restoreState(Object extras) {
		// Keeps the state for the next Set result and makes the scroll listener resend the saved
		// fraction.
		last_state = (StateObj)extras;
		if (last_state!=null){
			is_need_send_scroll = true;
		}
	}
	public void setSelection(int i) {
		try{
			if (grid!=null){
				// Errors are only printed, so a failed selection leaves the grid as it was.
				grid.setSelection(i);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


}
