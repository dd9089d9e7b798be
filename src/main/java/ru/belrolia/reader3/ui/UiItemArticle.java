/*
 * Inflates the article_article layout, looks up its views once and sets their fonts; Set then
 * fills them from one DataArticle and may be called again on the same row. Set writes text, colour
 * and visibility afresh on each call. Without a main image it hides the picture and stops there.
 * Otherwise it loads a square picture sized by the image-height dimension, with an in-progress
 * placeholder, and shows the icon only for a known article type.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dordanex.ProjectRelations;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;

import ua.com.belrolia.R;

/**
 * Article row of the phone lists: title, date, square picture with the type icon over it, flash
 * mark for priority below 2, and the read/unread colour strip.
 */
public class UiItemArticle extends RelativeLayout {

	TextView text;
	TextView date;
	ImageView image;
	ImageView ico;
	ImageView flash;
	View read;

	public UiItemArticle(Context context) {
		super(context);
		inflate(context, R.layout.article_article, this);
		text = (TextView) findViewById(R.id.text_article_text);
		text.setTypeface(Loader.GetTypefaceText());
		date = (TextView) findViewById(R.id.text_article_date);
		date.setTypeface(Loader.GetTypefaceText(), Typeface.BOLD);
		image = (ImageView) findViewById(R.id.image_article_date);
		ico = (ImageView) findViewById(R.id.image_article_icon);
		flash = (ImageView) findViewById(R.id.image_article_flash);
		read = findViewById(R.id.frame_article_readon);
	}

	public void Set(DataArticle data) {
		text.setText(data.getSpannedString());
		date.setText(data.pubDateAdapterString());
		date.setTextColor(getResources().getColor(ProjectRelations.isBlackScreen() ? R.color.date_color_black : R.color.date_color));
		// "1".equals keeps a null read flag from throwing, and such an article gets the unread
		// colour.
		read.setBackgroundColor("1".equals(data.read) ? ActivityMain.Self().getReadColor() : ActivityMain.Self().getNoReadColor());

		boolean is_flash = false;
		try {
			// Example: priority "1" shows the flash and "2" hides it; a missing or non-numeric
			// priority leaves it hidden.
			is_flash = Integer.parseInt(data.priority) < 2;
		} catch (Exception e) {
		}
		flash.setVisibility(is_flash ? VISIBLE : INVISIBLE);

		// Reset before the early return, so a reused row never keeps the previous article's type
		// icon.
		ico.setVisibility(GONE);
		if (data.getMain() == null) {
			image.setVisibility(GONE);
			return;
		}
		image.setVisibility(VISIBLE);
		int size = (int) getResources().getDimension(R.dimen.main_margin_article_imgheight);
		Vova.ImageHelper.Load(image, data.get(new DataArticle.DataImageKey(size, size, 1)), null, null, R.drawable.placeholder_inprocess);
		int type = 0;
		if ("audio".equals(data.type))
			type = R.drawable.music_att;
		else if ("photo".equals(data.type))
			type = R.drawable.photo_att;
		else if ("infographics".equals(data.type))
			type = R.drawable.infogr_att;
		else if ("video".equals(data.type))
			type = R.drawable.video_att;
		else if ("cartoon".equals(data.type))
			type = R.drawable.karik_att;
		if (type != 0) {
			ico.setImageResource(type);
			ico.setVisibility(VISIBLE);
		}
	}
}
