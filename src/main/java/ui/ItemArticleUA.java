/*
 * Renders one article row like the home variant, but with a divider line and a stricter priority
 * rule. The constructor inflates the layout, caches the views and colours the divider once for the
 * current theme. Set fills title, date, image and type icon from a DataArticle, loading the body
 * image of the article's main image.
 */
package ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drawables.TitleDrawable;

import dordanex.ProjectRelations;

import ru.belrolia.reader3.data.DataArticle;
import ru.ixviria.main.VovaImageLoader;
import ru.ixviria.ui.VovaImageView;

import ua.com.belrolia.R;

public class ItemArticleUA extends RelativeLayout {

	View view_line;

	public ItemArticleUA(Context ctx) {
		super(ctx);
		inflate(getContext(), R.layout.item_article_ua, this);

		this.text = (EllipsizingTextView) findViewById(R.id.text_item_article);
		this.text.setMaxLines(4);
		this.text_date = (TextView) findViewById(R.id.text_item_article_date);
		this.image = (VovaImageView) findViewById(R.id.image_item_article);
		image.is_filter = true;
		image.is_filter_placeholder = true;
		this.image_type = (ImageView) findViewById(R.id.image_item_article_type);
		view_line = findViewById(R.id.view_item_leftmenu_line);

		setBackgroundDrawable(new TitleDrawable());

		// Chosen only at construction, so a theme switch afterwards leaves this divider's colour
		// unchanged.
		if (ProjectRelations.isBlackScreen()) {
			view_line.setBackgroundColor(0xff000000);
		} else {
			view_line.setBackgroundColor(0xffcccccc);
		}

	}

	EllipsizingTextView text;
	ImageView image_type;
	TextView text_date;

	VovaImageView image;

	public void Set(DataArticle item) {

		text.setText(item.title);
		// Read ("1") titles are grey; unread ones are white on the dark theme and black otherwise.
		// item.read must not be null.
		if (ProjectRelations.isBlackScreen()) {
			if (item.read.equals("1")) {
				text.setTextColor(0xff777777);
			} else {
				text.setTextColor(0xffffffff);
			}
		} else {
			if (item.read.equals("1")) {
				text.setTextColor(0xff777777);
			} else {
				text.setTextColor(0xff000000);
			}
		}

		text_date.setText(item.pubDateAdapterString());
		if (item.getMain() != null) {
			image.setVisibility(VISIBLE);
			// Unlike the home row, the picture comes from getBodyImg applied to the main image.
			VovaImageLoader.LoadPicasso(image, item.getBodyImg(item.getMain()), null, true);
		} else {
			image.setVisibility(GONE);
		}

		boolean is_priority = false;
		// Only priorities below 2 count: "1" gets the flash icon, while "2" falls through to the
		// type icon. Null or unparsable values stay false.
		try {
			is_priority = (item.priority != null) && (Integer.parseInt(item.priority) < 2);
		} catch (Exception ex) {
		}

		// Made visible on every call, since a previous Set may have hidden it.
		image_type.setVisibility(VISIBLE);
		if (is_priority) {
			image_type.setImageResource(R.drawable.articleflash);
		} else {
			// Unknown or null types hide the icon.
			if (item.type != null) {
				if (item.type.equals("audio")) {
					image_type.setImageResource(R.drawable.music_new);
				} else if (item.type.equals("photo")) {
					image_type.setImageResource(R.drawable.photocam_new);
				} else if (item.type.equals("infographics")) {
					image_type.setImageResource(R.drawable.graphs_new);
				} else if (item.type.equals("video")) {
					image_type.setImageResource(R.drawable.video_new);
				} else {
					image_type.setVisibility(GONE);
				}
			} else {
				image_type.setVisibility(GONE);
			}
		}

	}
}
