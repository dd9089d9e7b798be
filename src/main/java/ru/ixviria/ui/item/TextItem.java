/*
 * Builds the view for one block of HTML article text. Prepare parses str as HTML, trims it and
 * swaps every link span for the styled URLSpanBlack. It then sets the paint, color and padding and
 * precomputes a StaticLayout sized to the article image width. MyTextView draws that precomputed
 * layout instead of doing TextView's own drawing. GetItem returns the RelativeLayout built by
 * Prepare, so Prepare must run first. A tapped link goes to the global ON_CLICK_URL handler when
 * one is set, otherwise to Starter.OpenWeb.
 */
package ru.ixviria.ui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.ixviria.common.Starter;
import ru.ixviria.main.LinkMovementMethod;
import ru.ixviria.main.Q;
import dordanex.ThreadTransanction;
import dordanex.Vova.Utils;
import ru.ixviria.main.VovaMetrics;
import ru.ixviria.uiarticle.Const;
import ru.ixviria.uiarticle.UiArticleView;

public class TextItem extends Item {

	/**
	 * Link span that draws in ru.ixviria.ui.Const.COLOR_URL when it is set, otherwise keeps the
	 * default link color, and always adds an underline and a shadow.
	 */
	private class URLSpanBlack extends URLSpan {

		public URLSpanBlack(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			try {
				if (ru.ixviria.ui.Const.COLOR_URL != null) {
					ds.setColor(ru.ixviria.ui.Const.COLOR_URL);
				}
				ds.setUnderlineText(true);
				ds.setShadowLayer(1, 1, 1, 0x88000000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared paints copied into each new item's text view; when the one matching is_title is null,
	 * a fixed text size is set instead.
	 */
	public static TextPaint TEXT_PAINT,TITLE_PAINT;

	public boolean is_title;
	public boolean is_top_padding = true;

	public String str;
	MyTextView text;
	RelativeLayout rel;

	public TextItem(UiArticleView ui, String str) {
		super(ui);
		is_title = false;
		this.str = str;
	}

	/**
	 * Only changes str, which Prepare reads, so text appended after Prepare does not appear until
	 * Prepare runs again.
	 */
	public void append(String str2) {
		str = str + str2;
	}

	@Override
	public View GetItem(View cache) {
		return rel;
	}

	@Override
	public void onClose() {
	}

	public interface IClickUrl{
		public void onClick(Context ctx,String url,String title);
	}

	@Override
	public void Prepare() {
		rel = new RelativeLayout(getContext());
		text = new MyTextView(getContext());
		if(TEXT_PAINT!=null && !is_title){
			text.getPaint().set(TEXT_PAINT);
		}else if(TITLE_PAINT!=null && is_title){
			text.getPaint().set(TITLE_PAINT);
			
		}else{
			// Sizes passed on are 26 for a title and 18 for body text on a phone, and 28 and 20
			// otherwise.
			text.setTextSize(Utils.IsPhone() ? Q.getRealTextSize(is_title?26:18) : Q.getRealTextSize(is_title?28:20));
		}
		
		
		Spanned s_text = null;
		try {
			// If parsing or trimming throws, s_text stays null and nothing is added to rel, so the
			// item shows an empty layout.
			s_text = (Spanned) UiArticleView.trim(Html.fromHtml(str));
		} catch (Exception e) {
			ThreadTransanction.BAssert.log("parsing error: " + str);
		}
		if (s_text != null) {
			// Заменяем ссылки на URLSpanBlack
			URLSpan[] spans = s_text.getSpans(0, s_text.length(),URLSpan.class);
			// The spans are fetched into an array first, so removing and re-adding them inside the
			// loop does not change what is iterated, and each replacement keeps the old start and
			// end.
			for (URLSpan span : spans) {
				int start = s_text.getSpanStart(span);
				int end = s_text.getSpanEnd(span);
				((Spannable) s_text).removeSpan(span);
				URLSpan newSpan = new URLSpanBlack(span.getURL());
				((Spannable) s_text).setSpan(newSpan, start, end, 0);
			}
			
			
			text.setText(s_text);
			text.setTextColor(Const.COLOR_TEXT);
			// The StaticLayout draws with this paint rather than through TextView's color
			// handling, so the paint color has to match the text color.
			text.getPaint().setColor(text.getCurrentTextColor());

			// Phones and portrait screens get side padding, landscape gets none; top padding is 15
			// for a title and 10 otherwise, or 0 when is_top_padding is false.
			if (Utils.IsPhone())
				text.setPadding(VovaMetrics.d15, is_top_padding ? (int) Q.getRealSize(is_title ? 15 : 10) : 0, VovaMetrics.d15, 0);
			else if (Utils.IsPortrait())
				text.setPadding(VovaMetrics.d15, is_top_padding ? (int) Q.getRealSize(is_title ? 15 : 10) : 0, VovaMetrics.d15, 0);
			else
				text.setPadding(0, is_top_padding ? (int) Q.getRealSize(is_title ? 15 : 10) : 0, 0, 0);
			rel.addView(text);

			text.setMovementMethod(LinkMovementMethod.getInstance(new LinkMovementMethod.IUrlHandler() {

				@Override
				public void post(String url, String title) {
					if(ru.ixviria.ui.Const.ON_CLICK_URL!=null)
						ru.ixviria.ui.Const.ON_CLICK_URL.onClick(TextItem.this.getContext(), url, title);
					else
						Starter.OpenWeb(TextItem.this.getContext(), url);
				}
			}));

			// The layout width is the image width minus the side padding, and the view height is
			// the layout height plus the top padding; an image width of 600 with 30 padding on
			// each side gives a 540-wide layout.
			StaticLayout l = new StaticLayout(s_text, text.getPaint(), UiArticleView.getImgW() - text.getPaddingLeft() - text.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
			text.layout = l;
			text.setLayoutParams(new RelativeLayout.LayoutParams(UiArticleView.getImgW(), l.getHeight() + text.getPaddingTop()) {
				{
					addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
				}
			});
		}
	}

	public static class MyTextView extends TextView {
		public MyTextView(Context context) {
			super(context);
		}

		StaticLayout layout;
		boolean is_first = true;

		int w, h;

		@Override
		public void draw(Canvas canvas) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			// The padding offset is applied by hand here, and layout must already be set by
			// Prepare before the view is drawn.
			layout.draw(canvas);
			canvas.restore();
		}
	}
}
