/*
 * Turns an embedded HTML snippet into an article list view. Markup that mentions "instagram"
 * becomes a post card filled from the page its first iframe points to, and markup that mentions
 * "tweet" becomes a tweet card filled from the page of the blockquote's last link. Prepare builds
 * the layout tree once and starts a ThreadTransanction.execute_http job: its run downloads and
 * parses the page into fields, and its result callback (or ContentReader.accept) copies them into
 * the views and shows the card, hiding it when parsing found nothing. GetItem hands back that same
 * prebuilt rel, Refresh re-applies the font size, and onClose drops text and textView so GetItem
 * then returns GetNull.
 */
package ru.belrolia.reader3.items;

import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import dordanex.HtmlToSpannedConverter;
import dordanex.Q;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.VovaStringDownloader;

import ru.belrolia.reader3.activity.ActivityOneArticle;
import ru.belrolia.reader3.activity.ActivityVideoView;
import ru.belrolia.reader3.activity.LinkMovementMethod;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.ui.UiArticleView;

import ua.com.belrolia.R;

public class IframeItem extends Item
{
	/**
	 * Raw embed markup from the constructor; Prepare checks it for "instagram" or "tweet" and
	 * parses it with jsoup, and onClose sets it to null so GetItem stops returning a view.
	 */
	String text;
	public IframeItem(UiArticleView aParent, String aText)
	{
		super(aParent);
		text = aText;
	}

	/**
	 * Builds the card: rel is the outer frame, rel_content the rounded box holding the inflated
	 * embed layout and textView, and v_bottom a spacer of height p placed directly below
	 * rel_content by id. rel_content is set GONE at the end whichever branch ran, and only the
	 * async result callbacks make it and v_bottom visible, so a card that fails to load shows no
	 * empty box. An exception is printed and leaves the item partly built.
	 */
	@Override
	public void Prepare()
	{
		try
		{
			rel = new RelativeLayout(getContext(), null, 0);
			rel.setBackgroundColor(0x22777777);
			
			rel_content = new RelativeLayout(getContext(), null, 0);
			rel_content.setBackgroundResource(R.drawable.xml_roundrect);

			
			v_bottom = new View(getContext(), null, 0);
			final int p = (int)Q.getRealSize(10.0f);    	    	
	    	rel_content.setId(0x7D857);
	    	rel_content.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
			{
	    		{
	    			topMargin = p;
	    			leftMargin = p;
	    			rightMargin = p;	
	    		}
			});
	    	
	    	v_bottom.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, p)
			{
	    		{
	    			addRule(RelativeLayout.BELOW, 0x7D857);
	    		}
			});
	    	
	    	
			textView = new TextView(getContext(), null, 0);
			textView.setTypeface(Loader.GetTypefaceText());
			textView.setTextSize(UiArticleView.font);
			
			// Only the first iframe is used, and its src page is downloaded and parsed instead of
			// the iframe being rendered.
			if(text.contains("instagram"))
			{
				
				Document doc = org.jsoup.Jsoup.parse(text);
				Elements iframes = doc.select("iframe");
				if(iframes.size() != 0)
				{

	    			final Element iframe = iframes.get(0);

        			final View v = View.inflate(getContext(), R.layout.item_instagram, null);
        			
        			
        			final ImageView image_ava = (ImageView)v.findViewById(R.id.image_instagram_user);
        			final TextView text_ava = (TextView)v.findViewById(R.id.text_instagram_user);
        			final ImageView image = (ImageView)v.findViewById(R.id.image_instagram);
        			
					// On a non-phone in landscape the post image becomes a centred square
					// UiArticleView.getImgW() wide, with a top margin of the value Q.getRealSize
					// returns for 58.
					if(!Vova.Utils.IsPhone() && !Vova.Utils.IsPortrait())
        			{
	        			android.widget.RelativeLayout.LayoutParams lp_image = new android.widget.RelativeLayout.LayoutParams(UiArticleView.getImgW(),UiArticleView.getImgW());
	        			lp_image.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
	        			lp_image.topMargin = (int)Q.getRealSize(58.0F);
	        			image.setLayoutParams(lp_image);
        			}
        			
        			
        			final ImageView image_play = (ImageView)v.findViewById(R.id.image_instagram_play);
        			image_play.setVisibility(View.GONE);
        			

        			rel_content.addView(v);
        			rel.addView(rel_content);
	    			rel.addView(v_bottom);


	    			// run does the download and parsing; result then reads the fields run filled
	    			// in. user_name acts as the success flag: without it the card is hidden even
	    			// if other fields were found.
	    			ThreadTransanction.execute_http("instagram",new ThreadTransanction.ThreadRunnable<Object>() 
	    			{
	    				String url_image;
	    				boolean is_video = false;
	    				String url_video;
	    				String url_avatar;
	    				
	    				@Override
	    				public void result(ThreadTransanction.ThreadStatus status, Object result)
	    				{
	    					// Video posts with a video URL open ActivityVideoView on tap; every
	    					// other post opens the loaded drawable in the image viewer.
	    					if(user_name != null)
	    					{
	    						text_ava.setText(user_name);
		    					if(url_avatar != null)
		    						Vova.ImageHelper.Load(image_ava, url_avatar,null, null, null);
		    					if(url_image != null)
		    						Vova.ImageHelper.Load(image, url_image,null, null, null);
	    						
		    					if(is_video && url_video != null)
		    					{
		    						image_play.setVisibility(View.VISIBLE);
		    						rel_content.setOnClickListener(new View.OnClickListener()
		    						{	
		    							@Override
		    							public void onClick(View v)
		    							{	    											
	    									try
	    				                	{
	    			    						Uri videoUri = Uri.parse(url_video);
	    			    						Intent intent = new Intent(getContext(), ActivityVideoView.class);
	    			    						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			    						intent.setData(videoUri);
	    			    						getContext().startActivity(intent);
	    				                	}catch(Exception e){e.printStackTrace();}
	    											
		    							}
		    						});
		    					}
		    					else
		    					{
		    						image_play.setVisibility(View.INVISIBLE);
		    						
		    						rel_content.setOnClickListener(new View.OnClickListener()
		    						{	
		    							@Override
		    							public void onClick(View v)
		    							{	    											
		    								Starter.StartImageView(getContext(), image.getDrawable());
		    											
		    							}
		    						});
		    					}
	    						v_bottom.setVisibility(View.VISIBLE);
	    						rel_content.setVisibility(View.VISIBLE);
	    					}
	    					else
	    					{
	    						rel_content.setVisibility(View.GONE);
	    						v_bottom.setVisibility(View.GONE);
	    					} 	    					
	    				}
	    				
	    				// Declared after result but read there; field initialisers of the
	    				// anonymous class run at construction, before run or result can execute.
	    				String user_name = null;
	    				String content;
	    				
							
	    				@Override
	    				public Object run() 
	    				{	  			          	
			            	content = VovaStringDownloader.GetSync(iframe.attr("src"));
			            	// The group captures the text between "window._sharedData = " and the
			            	// first following </script>; without DOTALL, '.' does not cross line
			            	// breaks, so the JSON must sit on one line of the page to match.
			            	Pattern p = Pattern.compile("<script type=\"text/javascript\">window._sharedData = (.*?)</script>");
			            	Matcher m = p.matcher(content);
			            	
			            	boolean find = m.find();
							try 
			    			{   
			    				if(find)
			    				{		    					
			    					JSONObject o = new JSONObject(m.group(1));	  			     
			    					
			    					// Each field is read in its own try, so a missing key leaves
			    					// just that field null (or is_video false) and the later
			    					// fields are still tried. All share the path
			    					// entry_data.ReactComponent[0].props.media, with owner holding
			    					// username and profile_pic_url.
			    					try
			    					{
			    						user_name = o.getJSONObject("entry_data").getJSONArray("ReactComponent").getJSONObject(0).getJSONObject("props").getJSONObject("media").getJSONObject("owner").getString("username");
			    					}catch(Exception e){e.printStackTrace();}
			    					
			    					try
			    					{
			    						url_avatar = o.getJSONObject("entry_data").getJSONArray("ReactComponent").getJSONObject(0).getJSONObject("props").getJSONObject("media").getJSONObject("owner").getString("profile_pic_url");
			    					}catch(Exception e){e.printStackTrace();}
			    					
			    					try
			    					{
			    						url_image = o.getJSONObject("entry_data").getJSONArray("ReactComponent").getJSONObject(0).getJSONObject("props").getJSONObject("media").getString("display_src");
			    					}catch(Exception e){e.printStackTrace();}
			    					
			    					try
			    					{
			    						is_video = o.getJSONObject("entry_data").getJSONArray("ReactComponent").getJSONObject(0).getJSONObject("props").getJSONObject("media").getBoolean("is_video");
			    					}catch(Exception e){e.printStackTrace();}
			    					
			    					try
			    					{
			    						// video_url is looked up only once is_video parsed as
			    						// true, so is_video must be read before this step.
			    						if(is_video)
			    							url_video = o.getJSONObject("entry_data").getJSONArray("ReactComponent").getJSONObject(0).getJSONObject("props").getJSONObject("media").getString("video_url");
			    					}catch(Exception e){e.printStackTrace();}
			    					
			    					ThreadTransanction.BAssert.log(o.toString());
			    				}
	
			    			} catch (JSONException e) {e.printStackTrace();}
	    					    				    				
	    					return null;
		            	}});	    			
				}
			}
			else
				if(text.contains("tweet"))
				{					
					// The tweet card gets a light blue frame. Its text is the HTML of the last <p>
					// in the blockquote (empty if there is none), and the page to fetch is the
					// href of the last link in the blockquote.
					rel.setBackgroundColor(0xffc0deed);	
										
					Document doc = org.jsoup.Jsoup.parse(text);
					Elements iframes = doc.select("blockquote a");
					final Element last_p = doc.select("blockquote p").last();
					final String content = last_p != null ? last_p.toString() : "";
					// Without any link there is nothing to fetch, and the tweet views are not
					// built.
					if(iframes.size() > 0)
					{
						
						final String url = iframes.last().attr("href");

	        			final View v = View.inflate(getContext(), R.layout.item_tweet, null);
	        			
	        			final ImageView image_ava = (ImageView)v.findViewById(R.id.image_tweet_user);
	        			final TextView text_ava = (TextView)v.findViewById(R.id.text_tweet_user);
	        			final TextView text_content = (TextView)v.findViewById(R.id.text_tweet);
	        			final ImageView image = (ImageView)v.findViewById(R.id.image_tweet);
	        			

						if(!Vova.Utils.IsPhone() && !Vova.Utils.IsPortrait())
	        			{
		        			android.widget.RelativeLayout.LayoutParams lp_image = new android.widget.RelativeLayout.LayoutParams(UiArticleView.getImgW(),UiArticleView.getImgW());
		        			lp_image.addRule(RelativeLayout.CENTER_HORIZONTAL,1);
		        			lp_image.topMargin = (int)Q.getRealSize(5.0F);
		        			lp_image.addRule(RelativeLayout.BELOW,R.id.text_tweet);
		        			image.setLayoutParams(lp_image);
	        			}
	        			

	        			rel_content.addView(v);
	        			rel.addView(rel_content);
		    			rel.addView(v_bottom);
		    			

		    			// The converter's result is cast to Spannable below, so the link spans can
		    			// be swapped in place.
		    			Spanned spanned = HtmlToSpannedConverter.Convert(content);
		    			
		    			   // Each URLSpan is removed and a URLSpanBlack with the same URL is set
		    			   // over the same range, leaving the text unchanged; start and end are
		    			   // read before removeSpan, after which they would be -1.
		    			   URLSpan[] currentSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);

		    			    // replace link spans with ones coloured for the current theme
		    			    for (URLSpan span : currentSpans) 
		    			    {
		    			      int end = spanned.getSpanEnd(span);
		    			      int start = spanned.getSpanStart(span);
		    			      ((Spannable)spanned).removeSpan(span);
		    			     URLSpan newSpan =  new URLSpanBlack(span.getURL());
		    			     ((Spannable)spanned).setSpan(newSpan, start, end, 0);
		    			    }

		    			text_content.setText(spanned);
		    			
		    			
		    			// Holds the tweet fields between the two phases: read parses the
		    			// downloaded page, and accept, called from result, applies them. Each
		    			// lookup ends in get(0), which throws when the selector matches nothing,
		    			// so the fields after a failed lookup stay null; url_avatar, read first,
		    			// decides whether the card is shown.
		    			final ContentReader cr = new ContentReader() 
	    				{
		    				String url_avatar;
		    				String url_image;
		    				String user_name;
							
	    					@Override
	    					public void read(String content)
	    					{
								Document d = org.jsoup.Jsoup.parse(content);
								// A [class=...] selector compares the whole class attribute, so
								// the page must list exactly these classes in this order.
								url_avatar = d.select("img[class=avatar js-action-profile-avatar]").get(0).attr("src");
								user_name = d.select("strong[class=fullname js-action-profile-name show-popup-with-id]").get(0).text();
								url_image = d.select("a[class=media media-thumbnail twitter-timeline-link is-preview] div img").get(0).attr("src");
	    					}
	    					@Override
	    					public void accept()
	    					{
	    						// Links in the tweet text become tappable only once the page has
	    						// parsed, and a tapped URL is handed to Starter.OpenWeb.
	    						if(url_avatar != null)
		    					{	    						
			    					text_content.setMovementMethod(LinkMovementMethod.getInstance(new LinkMovementMethod.IUrlHandler() 
			    					{	
										@Override
										public void post(String text) 
										{
											Starter.OpenWeb(getContext(), text);				
										}
									}));
	    							
			    					Vova.ImageHelper.Load(image_ava, url_avatar,null, null, null);
			    					if(user_name != null)
			    						text_ava.setText(user_name);
			    					// A found media image is loaded with a tap handler that opens
			    					// it in the image viewer; without one the image view is set
			    					// GONE.
			    					if(url_image != null)
			    						Vova.ImageHelper.Load(image, url_image,null, new View.OnClickListener() 
		    								{							
											@Override
											public void onClick(View v) {
												Starter.StartImageView(getContext(), image.getDrawable());
	    							}
		    						}, null);		    					
					
			    					else
			    						image.setVisibility(View.GONE);			
		    						
				    				v_bottom.setVisibility(View.VISIBLE);
				    				rel_content.setVisibility(View.VISIBLE);
			    					
		    					}
	    						else
	    						{
	    		    				rel_content.setVisibility(View.GONE);
	    		    				v_bottom.setVisibility(View.GONE);
	    						}
	    					}
	    				};
	    				
			    		ThreadTransanction.execute_http("tweet",new ThreadTransanction.ThreadRunnable<Object>() 
			    		{	    	
							@Override
							public Object run() 
			    			{
								String con = VovaStringDownloader.GetSync(url);
								cr.read(con);
			            		return null;
			            	}
							
							@Override
							public void result(ThreadTransanction.ThreadStatus aStatus, Object aResult)
							{
								cr.accept();
							}});	    			    
					}					
				}
			

			
			

			rel_content.setVisibility(View.GONE);


			if(ui_parent.is_black)
				textView.setTextColor(0xffcccccc);
			else
				textView.setTextColor(0xff000000);
			
			textView.setPadding(UiArticleView.getOffset(), UiArticleView.getOffsetV(), UiArticleView.getOffset(), UiArticleView.getOffsetV());

			
			rel_content.addView(textView);
			

			
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * A link span whose colour follows the current theme. It underlines only links containing
	 * "ua.com.belrolia".
	 */
	private class URLSpanBlack extends URLSpan
	{
		boolean is_article = false;
		public URLSpanBlack(String url) {
			super(url);
			if(url.contains("ua.com.belrolia"))
				is_article = true;
			
		}

	      /**
	       * Runs whenever the span is drawn, so the colour is re-read from ui_parent.is_black each
	       * time and follows a theme switch without rebuilding the spans.
	       */
	      @Override 
	      public void updateDrawState(TextPaint ds)
	      {
	    		super.updateDrawState(ds);	    		
	    		try
	    		{
		    		if(ui_parent.is_black)
		    			ds.setColor(0xff81aedb);		    			
		    		else
		    			ds.setColor(Q.getColor(R.color.date_color));    		
		    		
		    		if(!is_article)
		        		ds.setUnderlineText(false);
		    		else
		        		ds.setUnderlineText(true);		    		
		    		
	    		}catch(Exception e){e.printStackTrace();}

	      }
	    }

	
	/**
	 * Two-phase callback used by the tweet branch: read gets the downloaded page inside run, and
	 * accept is called later from result to update the views.
	 */
	public static interface ContentReader
	{
		public void read(String content);
		public void accept();
	}
	
	/**
	 * Re-applies UiArticleView.font, which may have changed since Prepare, and asks rel to lay out
	 * again; the null checks cover items never prepared or already closed.
	 */
	@Override
	public void Refresh()
	{
		try
		{
			if(textView != null)
    		{
    			textView.setTextSize(UiArticleView.font);
				
    		}
			
			if(rel != null)
				rel.requestLayout();
		}catch(Exception e){e.printStackTrace();}
	}
		
	/**
	 * Returns the rel built in Prepare on every call; aViewCache is not used. A null textView or
	 * text, as after onClose, or a null Loader.Self() gives GetNull instead. Each call installs a
	 * new handler that opens a tapped link in textView in ActivityOneArticle, passing the URL as
	 * the extra "link".
	 */
	@Override
	public View GetItem(View aViewCache)
	{
		try
		{
			if(textView == null || text == null || Loader.Self() == null)
				return GetNull();

			
			textView.setMovementMethod(LinkMovementMethod.getInstance(new LinkMovementMethod.IUrlHandler() {
				
				@Override
				public void post(final String text) {
					// open the tapped link as an article
					ThreadTransanction.BAssert.log("link "+text);
					Intent intent = new Intent(getContext(), ActivityOneArticle.class);
					intent.putExtra("link", text);
					getContext().startActivity(intent);
				}
			}));
			
			
			setFocusFalse(textView);
			return rel;			
		}catch(Exception e){e.printStackTrace();}
			
		return GetNull();
	}
	TextView textView;
	RelativeLayout rel;
	RelativeLayout rel_content;
	ImageView image_ava;
	View v_bottom;

	/**
	 * Clears text and textView, so later GetItem calls return GetNull and Refresh skips the text
	 * size.
	 */
	@Override
	public void onClose()
	{
		try
		{
			text = null;
			if(textView != null)
				textView.setText("");
			textView = null;
		}catch(Exception e){e.printStackTrace();}
	}

}
