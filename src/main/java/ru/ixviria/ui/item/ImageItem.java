/*
 * Shows one article image or GIF in a RelativeLayout, with a comment strip pinned to its bottom
 * edge. Prepare must run first: it builds the views and sizes them from the source w/h and the
 * static TYPE. GetItem then starts loading each time the item is shown. When a getter is set,
 * GetItem first resolves the real link in the background and keeps it in link_cache. onClose
 * cancels deferred loads and releases the bitmap, while isMe and onClick work from the same link
 * (url, or link_cache when a getter exists).
 */
package ru.ixviria.ui.item;

import android.graphics.Movie;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;

import ru.ixviria.common.Starter;
import ru.ixviria.main.ImageHelper;
import ru.ixviria.main.Q;
import dordanex.ThreadTransanction;
import dordanex.Vova.Utils;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.UiImageComment;
import ru.ixviria.ui.UiImageViewParalax;
import ru.ixviria.ui.VovaGifView;
import ru.ixviria.ui.VovaImageView;
import ru.ixviria.uiarticle.UiArticleView;

public class ImageItem extends Item implements View.OnClickListener{

    public static final Integer TYPE_NORMAL = 0;
    public static final Integer TYPE_ONLY_SQUARE = 1;
    public static final Integer TYPE_3x2 = 2;
    public static final Integer TYPE_ORIGINAL = 3;
    /**
     * Static and shared by every ImageItem, so a change affects only items whose Prepare runs
     * afterwards; Prepare compares it with equals against the constants above.
     */
    public static Integer TYPE = TYPE_NORMAL;
	
	public String url;

    public boolean is_filter = false;
    String q_type;
	/**
	 * Filled once from getter; after that it is reused and never resolved again, because the
	 * result callback only stores it while it is still null.
	 */
	public String link_cache;
	int w,h;
	public interface IGetImageLink{
		public String getLink(String aUrl);
	}
	public IGetImageLink getter;
    public boolean is_top_margin = true;

    public ImageItem(UiArticleView aUi, String aUrl, int aW, int aH)
    {
    	super(aUi);
    	 w = aW;
    	 h = aH;
    	 url = aUrl;
	}
    public ImageItem(UiArticleView aUi, String aUrl, IGetImageLink aGetter, int aW, int aH){
    	super(aUi);
    	w = aW;
    	h = aH;
    	getter = aGetter;
    	url = aUrl;
    }
    @Override public boolean isNeedScroll(){
    	return true;
    }
    @Override
    public boolean isMe(String aType, String aUrl) {
    	// With a getter the item cannot match anything until its link has been resolved.
    	String link = (getter==null)?url:link_cache;
    	// q_type stays null until Prepare sets "url" or "url_gif", so before Prepare this returns
    	// false.
    	return link != null && aType.equals(q_type) && link.equals(aUrl);
    }
    UiImageComment ui_comments;
    @Override public void onScroll(int aScrollY, int aScrollX) {
    	if (ui_comments != null){
    		ui_comments.onScroll(aScrollY, aScrollX);
    	}
    }
    boolean is_first = true;
    @Override public View GetItem(View aView) {
    	if (image!=null){
    		// Cleared here so that a getter result arriving later still starts the load.
    		is_closed = false;
    		image.is_filter = is_filter;
    		image.is_filter_placeholder = is_filter;
    		// Loading is skipped when a bitmap is already shown or the view reports a tag, so
    		// repeated GetItem calls do not reload.
    		if (image.bitmap==null && !image.isHasTag()){
	    		if (ui_comments!=null){
	    			ui_comments.setVisibility(View.INVISIBLE);
	    			ui_comments.activate();
	    		}
	    		
		    	if (getter!=null){
    				if (link_cache!=null){
			    		LoadImage(image, link_cache,  this,false);
    				}
    				else{
	    				// The real link is resolved in the background before loading the image
	    				ThreadTransanction.execute_http("getter work "+url, new ThreadTransanction.ThreadRunnable<String>(){
							@Override
							public void result(
									ThreadTransanction.ThreadStatus aStatus,
									String aResult) {
								// A null result leaves link_cache unset, so the next GetItem tries
								// the getter again; if two lookups overlap, the first non-null
								// result wins.
								if (aResult!=null && link_cache==null){
									link_cache = aResult;
									// If the item closed while the link was resolving, the link is
									// still cached and the load waits for the next GetItem.
									if (!is_closed){
										LoadImage(image, link_cache,  ImageItem.this,false);
									}
								}
							}
							@Override
	    		            public String run()  {
	    		                return getter.getLink(url);
	    		            }
	    				});
    				}
	    		}
	    		else {
	    			LoadImage(image, url,  this,false);
	    		}
    		}
    	}
    	else if (gif!=null){
    		if (ui_comments!=null){
    			ui_comments.setVisibility(View.INVISIBLE);
    			ui_comments.activate();
    		}
    		// The GIF view is cleared and reloaded from url on every GetItem; the getter is not
    		// used for GIFs.
    		gif.Clear();
    		VovaImageLoader.Load(gif, url);
    	}
    	return rel;
    }
    /**
     * Starts true, so a getter result has no effect before the item is first shown.
     */
    boolean is_closed = true;
    @Override public void onClose() {
    	is_closed = true;
    	clearTasks();
    	if (image!=null){
    		if (ui_comments != null){
        		ui_comments.close();
        	}
    		if (image.bitmap!=null){
        		try{
        			// The bitmap is recycled only when the memory cache returns nothing for url; a
        			// bitmap that the cache still hands out is left intact. Any exception from the
        			// lookup or from recycle is ignored.
        			if (ImageHelper.getBitmapFromMemCache(url)==null){
        				image.bitmap.recycle(); 
        			}
            	}catch (Exception e) {
    			}
        		
        	}
        	image.Clear();
    	}
    	if (gif!=null){
    		if (ui_comments != null){
        		ui_comments.close();
        	}
    		gif.Clear();
    	}
    	
    }
    RelativeLayout rel;
    VovaImageView image;
    VovaGifView gif;
    @Override public void Prepare() {
    	
        // GIF detection is a substring test, so ".gif" anywhere in the url, including a query
        // string, selects the GIF path.
        if (url.contains(".gif")){
        	rel = new RelativeLayout(getContext());
        	gif = new VovaGifView(getContext());
	        rel.addView(gif);
	        // Height follows the source aspect: w=600, h=400 gives ratio 0.667, so a 1000 px image
	        // width gets a height of 666.
	        float ratio =  h /((float)w);
	        LayoutParams params = new LayoutParams(UiArticleView.getImgW(), (int) ((UiArticleView.getImgW())* ratio));
	        if (is_top_margin){
	        	params.topMargin = (int)Q.getRealSize(20);
	        }
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	        gif.setLayoutParams(params);
	        gif.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        }
        else {
        	rel = new RelativeLayout(getContext());
        	// This branch takes landscape or square sources on phones when TYPE is NORMAL or
        	// ONLY_SQUARE, and always uses a height of 1.1 × the image width. A nearly square
        	// 600×550 source (660 > 600) gets a plain view. A wider 800×400 source (480 < 800)
        	// gets the parallax view under NORMAL and a plain view otherwise.
        	if (h<=w && Utils.IsPhone() && !TYPE.equals(TYPE_3x2) && !TYPE.equals(TYPE_ORIGINAL)){
        		if (h*1.2>w){
                    double ratio =  1.1;
                    image = new VovaImageView(getContext());
                    rel.addView(image);
                    LayoutParams params = new LayoutParams(UiArticleView.getImgW(), (int) ((UiArticleView.getImgW())* ratio));
                    if (is_top_margin){
                    	params.topMargin = (int)Q.getRealSize(20);
                    }
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    image.setLayoutParams(params);
                    image.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
        		}
        		else {
        			
                    if (TYPE.equals(TYPE_NORMAL)){
                    	image = new UiImageViewParalax(getContext());
                        rel.addView(image);
                        LayoutParams params = new LayoutParams(UiArticleView.getImgW(), (int) ((UiArticleView.getImgW())* 1.1));
                        if (is_top_margin){
                        	params.topMargin = (int)Q.getRealSize(20);
                        }
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        image.setLayoutParams(params);
                        image.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
                    }else {
                    	image = new VovaImageView(getContext());
                        rel.addView(image);
                        LayoutParams params = new LayoutParams(UiArticleView.getImgW(), (int) ((UiArticleView.getImgW())* 1.1));
                        if (is_top_margin){
                        	params.topMargin = (int)Q.getRealSize(20);
                        }
                        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                        image.setLayoutParams(params);
                        image.measure(MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY));
                    }
                  
        		}
        		
        	}
        	else {
        		// This branch covers portrait sources, tablets, and TYPE_3x2 or ORIGINAL. On
        		// phones the ratio is clamped to [1,2] and then cut to 0.8 when w > 1.55h, or to
        		// 0.6 when w > 2h. For example, 1000×400 gives 0.4, which is clamped to 1, then
        		// becomes 0.8 (1000 > 620) and finally 0.6 (1000 > 800). A 400×1000 source gives
        		// 2.5, clamped to 2.
        		image = new VovaImageView(getContext());
		    	rel.addView(image);
		        float ratio =  h /((float)w);
		        if (Utils.IsPhone()){
		        	 ratio = (float)Math.min(2, Math.max(1,ratio));
		        	 if (w>h*1.55){
		        		 ratio = 0.8f;
		        	 }
		        	 if (w>h*2){
	           		   ratio = 0.6f;
	           	   }
		        }
		        // TYPE_3x2 overrides every ratio computed above, on phones and tablets alike.
		        if(TYPE.equals(TYPE_3x2)){
		        	ratio = 0.66f;
		        }
		        LayoutParams params = new LayoutParams(UiArticleView.getImgW(), (int) ((UiArticleView.getImgW())* ratio));
		        if (is_top_margin){
		        	params.topMargin = (int)Q.getRealSize(20);
		        }
		        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		        image.setLayoutParams(params);
        	}
        	
        }
        
        

    	// The strip spans the image width at the parent's bottom. Passing its callback to the
    	// image lets the strip react when the picture arrives; GetItem keeps it invisible until
    	// then.
    	if (image!=null){
    		q_type = "url";
    		ui_comments = new UiImageComment(getContext());
    		LayoutParams params2 = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
    		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    		params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    		rel.addView(ui_comments, params2);
    		image.addCallback(ui_comments.callback);
    		ui_comments.setData(q_type, this);
    	}
        if (gif!=null){
    		q_type = "url_gif";
    		ui_comments = new UiImageComment(getContext());
    		LayoutParams params2 = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
    		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    		params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    		rel.addView(ui_comments, params2);
    		// The GIF view reports a Movie rather than a bitmap, so the strip's callback is fed
    		// null when the movie is set.
    		gif.addCallback(new VovaGifView.ISetMovie(){
				@Override
				public void post(
						Movie movie
						) {
			    		ui_comments.callback.post(null);
				}});
    		ui_comments.setData(q_type, this);
    	}
	}

	@Override public void onClick(View v) {
		// The viewer opens at the link's position in the parent's list of image urls; indexOf
		// gives -1 when the link is absent. Any exception falls back to a single-image viewer for
		// the link.
		String link = (getter==null)?url:link_cache;
    	if (link!=null){
    		try{
	    		ArrayList<String> _images = ui_parent.GetImageUrls();
	    		int current = _images.indexOf(link);
	    		Starter.ImagesView(getContext(), current,_images,null);
    		}catch (Exception e) {
    			Starter.ImageView(getContext(),link);
    			e.printStackTrace();
			}
    	}
	}

}
