/*
 * Embeds an Instagram post through UiInstagram, with the same bottom comment strip used for
 * images. Prepare builds the layout and starts the embed on url. GetItem hides and reactivates the
 * strip and refreshes the embed each time the item is shown. onClose cancels pending tasks and
 * closes both the embed and the strip.
 */
package ru.ixviria.ui.item;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import ru.ixviria.main.VovaMetrics;
import ru.ixviria.ui.UiImageComment;
import ru.ixviria.ui.UiInstagram;
import ru.ixviria.uiarticle.UiArticleView;

public class InstagramItem extends Item {
	public String url;
	public InstagramItem(UiArticleView aUi, String aUr) {
		super(aUi);
		url = (aUr.startsWith("http")?"":"http:") +aUr;
	}
	@Override
	public boolean isMe(String aType, String aUrl) {
		// Matches only the "url_instagram" type, while the strip below registers this item under
		// "url".
		return (aType.equals("url_instagram") && aUrl.equals(url));
	}
	public boolean isNeedScroll(){
    	return true;
    }
	UiImageComment ui_comments;
	@Override public void onScroll(int aScrollY, int aScrollX) {
    	if (ui_comments != null){
    		ui_comments.onScroll(aScrollY, aScrollX);
    	}
    }
	
	
	
	@Override
	public View GetItem(View aView){
		
		if (ui_comments!=null){
			ui_comments.setVisibility(View.INVISIBLE);
			ui_comments.activate();
		}
		ui.Refresh();
		
		return rel; 
	}

	@Override
	public void onClose() {
		clearTasks();
		ui.onClose();
		if (ui_comments!=null){
			ui_comments.close();
		}
	}
	UiInstagram ui;
	RelativeLayout rel;
	@Override
	public void Prepare() {
		rel = new RelativeLayout(getContext());
		ui = new UiInstagram(getContext(), this);
		ui.SetSync(url);
		rel.addView(ui);
		LayoutParams params3 = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
		params3.topMargin = VovaMetrics.d15;
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		ui.setLayoutParams(params3);
        
        ui_comments = new UiImageComment(getContext());
        int m = VovaMetrics.d8;
        LayoutParams params2 = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rel.addView(ui_comments, params2);
		ui_comments.setData("url", this);
		
		// The strip is notified through the embed's image view, so UiInstagram must have created
		// that view by this point.
		ui.image.addCallback(ui_comments.callback);
	}
	/**
	 * Returns the image url known to the embed; it depends on Prepare having created ui.
	 */
	public String getImageUrl(){
		return ui.url_image;
	}
}
