package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dordanex.ProjectRelations;

import ru.belrolia.reader3.common.Style;
import ru.belrolia.reader3.data.DataHandshake;

import ua.com.belrolia.R;

/**
 * Top bar background of the main screen: the black-theme colour, else the navbar background
 * (image before colour) of the feed shown, else the default bar colour.
 */
public class UiBar extends RelativeLayout {

	DataHandshake.DataFeed feed;

	public UiBar(Context context) {
		super(context);
		Refresh();
	}

	public UiBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		Refresh();
	}

	/** Feed of the list shown; null for settings, favourites and search. */
	public void setRIA(DataHandshake.DataFeed feed) {
		this.feed = feed;
		Refresh();
	}

	/** The feed's navbar style, or null. */
	DataHandshake.Data_Style_State navbar() {
		if (feed != null && feed.extra_data != null && feed.extra_data.style != null)
			return feed.extra_data.style.navbar;
		return null;
	}

	public void Refresh() {
		Bitmap image = null;
		Integer color = null;
		if (ProjectRelations.isBlackScreen()) {
			color = getResources().getColor(R.color.bar_for_black);
		} else if (navbar() != null && navbar().background != null) {
			image = Style.GetBitmap(navbar().background.getImage());
			color = Style.GetColor(navbar().background.color);
		}
		if (image != null)
			setBackgroundDrawable(new BitmapDrawable(getResources(), image));
		else
			setBackgroundColor(color != null ? color : getResources().getColor(R.color.main_genre_back));
	}
}
