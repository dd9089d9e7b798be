/*
 * Base class for article blocks: a subclass builds its views in Prepare, returns them from GetItem
 * and releases them in onClose. Image and WebView loads go through LoadImage/LoadWeb. While the
 * parent article's speed is at or above max_speed, each load is wrapped in a task kept in a
 * per-item list and reposted on one static main-thread handler every delay_speed ms until the
 * speed drops. clearTasks marks pending tasks so they drop out on their next run. requestGetItem
 * and requestOnClose track visibility so onClose runs once per shown period.
 */
package ru.ixviria.ui.item;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.Iterator;

import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.VovaImageView;
import ru.ixviria.uiarticle.UiArticleView;

public abstract class Item {
	public  UiArticleView ui_parent;
	/**
	 * Only marks the item as shown; the caller still calls GetItem itself.
	 */
	public final void requestGetItem(){
		is_visible_item = true;
	}
	/**
	 * Deferred loads recheck the scroll speed every 300 ms; they proceed only while the speed is
	 * below max_speed (1).
	 */
	static int delay_speed = 300;
	static float max_speed = 1;
	boolean is_visible_item = false;
	/**
	 * Makes repeated close requests, or a close before the item was ever shown, do nothing.
	 */
	public final void requestOnClose(){
		if (is_visible_item){
			is_visible_item = false;
			onClose();
		}
	}
	public boolean isNeedScroll(){
		return false;
	}
	public void onScroll(int aScrollY, int aScrollX){
		
	}
	public boolean isMe(String aType, String vKeyID){
		return false;
	}
	public abstract void Prepare();
	public abstract View GetItem(View aView);
	public abstract void onClose();

	public static class ImageTask implements Runnable{
		UiArticleView ui_article;
		VovaImageView image;
		String url;
		View.OnClickListener listener;
		/**
		 * is_handle stays true while the task is pending; clearTasks sets it false to cancel.
		 */
		boolean is_cached,is_handle = true;
		Item item;
		public ImageTask(Item aItem, UiArticleView aUi_Article, VovaImageView aImage, String aUrl, View.OnClickListener aListener, boolean aIs_cached){
			ui_article = aUi_Article;
			image = aImage;
			url = aUrl;
			listener = aListener;
			is_cached = aIs_cached;
			item = aItem;
		}
		@Override
		public void run() {
			try {
				if (is_handle){
					// Before loading, the task removes itself from the item's list so a later
					// clearTasks does not touch it. While the article is still too fast it reposts
					// itself and stays in the list.
					if (ui_article.speed<max_speed){
						is_handle = false;
						synchronized (item.tasks) {
							item.tasks.remove(this);
	    				}
						VovaImageLoader.LoadPicasso(image, url, listener, is_cached);
					}
					else{
						handler.postDelayed(this, delay_speed);
					}
				}
				else{
					// A cancelled task only removes itself; it has usually been removed already by
					// clearTasks.
					try{
						synchronized (item.tasks) {
							item.tasks.remove(this);
	    				}
					}catch (Exception e) {
					}
				}
			} catch (Exception e) {
				// Any failure marks the task done so it is not reposted, and removes it from the
				// list.
				is_handle =false;
				try{
					synchronized (item.tasks) {
						item.tasks.remove(this);
    				}
				}catch (Exception e1) {
				}
				e.printStackTrace();
			}
			
		}
		
	}
	public static class WebviewTask implements Runnable{
		UiArticleView ui_article;
		WebView webview;
		String url;
		boolean is_handle = true;
		Item item;
		public WebviewTask(Item aItem, UiArticleView aUi_Article, WebView aWebview, String aUrl){
			ui_article = aUi_Article;
			url = aUrl;
			item = aItem;
			webview = aWebview;
		}
		@Override
		public void run() {
			try{
				if (is_handle){
					if (ui_article.speed<max_speed){
						is_handle = false;
						synchronized (item.tasks_web) {
							item.tasks_web.remove(this);
	    				}
						webview.setVisibility(View.VISIBLE);
						webview.loadUrl(url);
						webview.setBackgroundColor(0x00000000);
					}
					else{
						handler.postDelayed(this, delay_speed);
					}
				}
				else{
					try{
						synchronized (item.tasks_web) {
							item.tasks_web.remove(this);
	    				}
					}catch (Exception e) {
					}
				}
			}
			catch(Exception e){
				is_handle =false;
				try{
					synchronized (item.tasks_web) {
						item.tasks_web.remove(this);
    				}
				}catch (Exception e1) {
				}
				e.printStackTrace();
			}
			
		}
		
		
	}
	
	ArrayList<ImageTask> tasks;
	ArrayList<WebviewTask> tasks_web;
    /**
     * Created by the first Item constructor on the main looper and shared by all items, so every
     * task runs on the UI thread.
     */
    static WeakHandler handler;
    // While the article scrolls fast, loading is deferred until the speed drops
    public void LoadImage(VovaImageView image, final String aUrl, final View.OnClickListener aListener, final boolean is_cached){
    	try{
	    	if (ui_parent.speed<max_speed){
	    		VovaImageLoader.LoadPicasso(image, aUrl, aListener, is_cached);    	
	    	}else{
	    		ImageTask task = new ImageTask(this, ui_parent, image, aUrl, aListener, is_cached);
	    		tasks.add(task);
	    		handler.postDelayed(task, delay_speed );
	    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    } 
    public void LoadWeb(WebView web, final String aUrl){
    	try{
	    	if (ui_parent.speed<max_speed){
	    		web.setVisibility(View.VISIBLE);
	    		web.loadUrl(aUrl);
	    		web.setBackgroundColor(0x00000000);
	    	}else{
	    		// The WebView stays hidden until the deferred task shows it and loads the url.
	    		web.setVisibility(View.INVISIBLE);
	    		WebviewTask task = new WebviewTask(this, ui_parent, web, aUrl);
	    		tasks_web.add(task);
	    		handler.postDelayed(task, delay_speed );
	    	}
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	
    } 
    public void clearTasks(){
    	// Posted runnables are not removed from the handler; flipping is_handle makes each one
    	// drop itself on its next run instead of loading.
    	synchronized (tasks) {
    		Iterator<ImageTask> vImageIterator = tasks.iterator();
    		while (vImageIterator.hasNext()) {
    			vImageIterator.next().is_handle = false;
    		}
    		tasks.clear();
    		Iterator<WebviewTask> vWebIterator = tasks_web.iterator();
    		while (vWebIterator.hasNext()) {
    			vWebIterator.next().is_handle = false;
    		}
    		tasks_web.clear();
		}
    	
    }
    public Item(UiArticleView aUi){
    	ui_parent = aUi;
    	tasks = new ArrayList<Item.ImageTask>();
    	tasks_web = new ArrayList<Item.WebviewTask>();
    	if (handler ==null){
    		handler = new WeakHandler(Looper.getMainLooper());
    		
    	}
    	
    }
	/**
	 * After this, ui_parent is null, so getContext and further loads can no longer be used.
	 */
	public void destroy(){
		 requestOnClose();
		clearTasks();
		ui_parent = null;
	}
    public View GetNull(){
    	return new View(getContext());
    }
    public Context getContext(){
    	return ui_parent.getContext();
    }
    public Resources getResources(){
    	return getContext().getResources();
    }

}
