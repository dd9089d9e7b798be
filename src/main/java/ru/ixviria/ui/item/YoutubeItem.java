/*
 * Wraps a UiYoutube view for one url in a centered RelativeLayout the width of the article image.
 * Prepare builds it, GetItem refreshes the video view each time it is returned, and onClose clears
 * pending tasks and closes it, so Prepare must run before either of the others.
 */
package ru.ixviria.ui.item;

import android.view.View;
import android.widget.RelativeLayout;

import ru.ixviria.main.Q;
import ru.ixviria.ui.UiYoutube;
import ru.ixviria.uiarticle.UiArticleView;

public class YoutubeItem extends Item {
	
	String url;
	UiYoutube ui_youtube;
	RelativeLayout rel;
	
	public YoutubeItem(UiArticleView ui,String url) {
		super(ui);
		this.url = url;
	}

	@Override
	public View GetItem(View cache) {
		ui_youtube.Refresh();
		return rel;
	}

	@Override
	public void onClose() {
		 clearTasks();
		 ui_youtube.onClose();
	}

	@Override
	public void Prepare() {
		rel = new RelativeLayout(getContext());
		ui_youtube = new UiYoutube(getContext(), this);
		ui_youtube.SetSync(url);
		rel.addView(ui_youtube);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiArticleView.getImgW(), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Gap above the video, scaled the same way as the text padding.
		lp.topMargin = (int) Q.getRealSize(20);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		ui_youtube.setLayoutParams(lp);
	}

}
