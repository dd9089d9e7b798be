package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataArticle;

import ua.com.belrolia.R;

/**
 * Top bar of the content screens: a back arrow and a title; a tap on the bar goes back. Styled
 * like UiBar, with the navbar font of the feed.
 */
public class UiBarContent extends UiBar {

	TextView text;

	public UiBarContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		StateListDrawable arrow = new StateListDrawable();
		arrow.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.back_on));
		arrow.addState(new int[0], getResources().getDrawable(R.drawable.back));
		text = new TextView(context);
		text.setCompoundDrawablesWithIntrinsicBounds(arrow, null, null, null);
		text.setDuplicateParentStateEnabled(true);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setSingleLine();
		text.setEllipsize(TextUtils.TruncateAt.END);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.main_genretextsize));
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		Refresh();
	}

	public void SetText(String title) {
		text.setText(title);
	}

	/** The listener is the back action of the screen. */
	public void SetOnClick(OnClickListener listener) {
		setOnClickListener(listener);
	}

	/** Keeps the title clear of the icons laid over the right end of the bar. */
	public void setBackRightPadding(int padding) {
		text.setPadding(text.getPaddingLeft(), text.getPaddingTop(), padding, text.getPaddingBottom());
	}

	/** Styles the bar for the article's sponsor feed, else for the feed shown (null: no article). */
	public void Refresh(DataArticle article) {
		feed = null;
		try {
			if (article != null)
				feed = Loader.Self().GetHandshake().GetCommercialFeed(article);
			if (feed == null)
				feed = Loader.Self().GetHandshake().GetFeed(Vova.GenresData.GetCurrentGenre().GetId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Refresh();
	}

	@Override
	public void Refresh() {
		super.Refresh();
		if (text == null)
			return;
		Typeface typeface = Loader.GetTypeface();
		int color = 0xffffffff;
		if (navbar() != null && navbar().font != null) {
			Typeface t = Style.GetTypeface(navbar().font.family);
			if (t != null)
				typeface = t;
			Integer c = Style.GetColor(navbar().font.color);
			if (c != null)
				color = c;
		}
		text.setTypeface(typeface);
		text.setTextColor(color);
	}
}
