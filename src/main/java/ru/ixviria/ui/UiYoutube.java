package ru.ixviria.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ixviria.common.Starter;
import ru.ixviria.main.R;
import ru.ixviria.ui.item.Item;
import ru.ixviria.uiarticle.UiArticleView;

/**
 * Card for a YouTube video: its thumbnail, 16:9, loaded only while active; a tap opens the video's
 * page.
 */
public class UiYoutube extends RelativeLayout {

	/**
	 * Thumbnail and watch page of a video id (%s).
	 */
	public static String URL_THUMBNAIL = "http://img.youtube.com/vi/%s/hqdefault.jpg";
	public static String URL_WATCH = "http://www.youtube.com/watch?v=%s";

	Item item;
	VovaImageView image;
	String url_image;
	String url_video;

	public UiYoutube(Context context, Item item) {
		super(context);
		this.item = item;
		inflate(getContext(), R.layout.item_youtube, this);
		image = (VovaImageView) findViewById(R.id.image_youtube);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Starter.OpenWeb(getContext(), url_video);
		}
	};

	/**
	 * Takes the video id from an embed, watch or short url; a url without one opens as it is.
	 */
	public void SetSync(String url) {
		url_video = (url.startsWith("//") ? "http:" : "") + url;
		Matcher m = Pattern.compile("(?:v=|/embed/|/v/|youtu\\.be/)([\\w-]{11})").matcher(url);
		if (m.find()) {
			url_image = String.format(URL_THUMBNAIL, m.group(1));
			url_video = String.format(URL_WATCH, m.group(1));
		}
		image.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiArticleView.getImgW() * 9 / 16));
		setOnClickListener(listener);
	}

	public void Refresh() {
		if (url_image != null && image.bitmap == null && !image.isHasTag())
			item.LoadImage(image, url_image, listener, false);
	}

	public void onClose() {
		if (image.bitmap != null)
			image.Clear();
	}
}
