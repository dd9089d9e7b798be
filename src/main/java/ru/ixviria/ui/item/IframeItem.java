package ru.ixviria.ui.item;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import ru.ixviria.main.VovaMetrics;
import ru.ixviria.ui.UiImageComment;
import ru.ixviria.uiarticle.UiArticleView;

/**
 * Article item showing an embed (iframe page) in a WebView, with a UiImageComment overlay at the
 * bottom. The page loads on every showing (deferred while the article scrolls fast) and is
 * blanked when the item is hidden.
 */
public class IframeItem extends Item {
	public String url;
	RelativeLayout rel;
	WebView web;
	UiImageComment ui_comments;

	public IframeItem(UiArticleView aUi, String aUrl) {
		super(aUi);
		url = (aUrl.startsWith("//") ? "http:" : "") + aUrl;
	}

	@Override
	public boolean isMe(String aType, String aUrl) {
		return aType.equals("url") && aUrl.equals(url);
	}

	@Override
	public boolean isNeedScroll() {
		return true;
	}

	@Override
	public void onScroll(int aScrollY, int aScrollX) {
		ui_comments.onScroll(aScrollY, aScrollX);
	}

	@Override
	public void Prepare() {
		rel = new RelativeLayout(getContext());
		ui_comments = new UiImageComment(getContext());
		LayoutParams lp = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		rel.addView(ui_comments, lp);
		ui_comments.setData("url", this);
	}

	/**
	 * The WebView is made here, on the UI thread, since Prepare runs on a worker thread.
	 */
	@Override
	public View GetItem(View aView) {
		if (web == null) {
			web = new WebView(getContext());
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String aUrl) {
					if (!"about:blank".equals(aUrl))
						ui_comments.callback.post(null);
				}
			});
			LayoutParams lp = new LayoutParams(UiArticleView.getImgW(), LayoutParams.WRAP_CONTENT);
			lp.topMargin = VovaMetrics.d15;
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			rel.addView(web, 0, lp);
		}
		ui_comments.setVisibility(View.INVISIBLE);
		ui_comments.activate();
		LoadWeb(web, url);
		return rel;
	}

	@Override
	public void onClose() {
		clearTasks();
		ui_comments.close();
		if (web != null)
			web.loadUrl("about:blank");
	}
}
