/*
 * WebView with JavaScript on that keeps link navigation inside itself and reports page titles to
 * an IHandler. loadUrl records the requested address in current_link. Title reporting depends on
 * is_first_resource: after navigation starts, each loaded resource checks for a title until the
 * first non-empty one is sent, and onPageFinished reports again when the page completes.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.belrolia.reader3.common.FlurryStat;

public class UiWebView extends WebView
{
	public interface IHandler
	{
		void	onPageFinished(String url, String title);
		void	onLoad(String url, String title);
	}
	public UiWebView(Context context, final IHandler handler)
	{
		super(context);
		WebSettings webSettings = getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    WebViewClient wc = new WebViewClient()
	    {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	        	// Re-arms the first-title check for the new navigation. Returning true keeps the
	        	// load in this view rather than handing it to another app.
	        	is_first_resource = true;
	        	loadUrl(url);
		        title = view.getTitle();

		        // A missing title is stored as "NULL". Polling then continues in onLoadResource.
		        // Otherwise onLoad fires at once and polling stops.
		        if (title == null || title.equals(""))
		        	title = "NULL";
		        else
		        {
			        is_first_resource = false;
			        handler.onLoad(url, title);
		        }
		        return true;
	        }
	        @Override
	        public void onPageFinished(WebView view, String url)
	        {
	        	title = view.getTitle();
	        	if (title == null || title.equals(""))
	        	{
	        		title = "NULL";
	        		// With no title, the URL is passed in the title's place, but the analytics
	        		// call below still receives "NULL".
	        		handler.onPageFinished(url, url);
	        	}
	        	else
	        		handler.onPageFinished(url, title);
				FlurryStat.ArticleHTTPLinkOpenInternalBrowser(title, url);
	            super.onPageFinished(view, url);
	        }
	        @Override
	        public void onLoadResource(WebView view, String url)
	        {
	        	// Runs once per resource until a title appears, then reports it against the last
	        	// requested address.
	        	if (is_first_resource)
	        	{
			        title = view.getTitle();
	
			        if (title == null || title.equals(""))
			        	title = "NULL";
			        else
			        {
				        is_first_resource = false;
			        	handler.onPageFinished(current_link, title);
			        }
	        	}
		        super.onLoadResource(view, url);
		    }
	    };
	    setWebViewClient(wc);
	}
	public String title;
	public String current_link;
	@Override
	public	void	loadUrl(String url)
	{
		// Stored before loading, so onLoadResource can report the address of the current
		// navigation.
		current_link = url;
		super.loadUrl(url);
	}
	boolean is_first_resource = true;
}
