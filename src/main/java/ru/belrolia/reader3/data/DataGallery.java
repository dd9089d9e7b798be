package ru.belrolia.reader3.data;

import android.text.Html;

import java.util.ArrayList;

/**
 * The photos of an article for the photo viewer: every enclosure that is not audio, video or an
 * outside player, opened at the chosen one.
 */
public class DataGallery {

	public static class DataImage {
		public String url;
		public String description;
		public boolean is_nodesc;
		public DataArticle.Data_Enclosure enclosure;
	}

	public String title;
	public DataArticle data;
	public int current;
	public ArrayList<DataImage> list = new ArrayList<DataImage>();

	public DataGallery(DataArticle data, DataArticle.Data_Enclosure open) {
		this.data = data;
		title = data.title == null ? "" : data.title;
		for (DataArticle.Data_Enclosure enc : data.enclosure) {
			if (enc.IsAudio() || enc.IsVideo() || enc.IsApplicationExternal()) continue;
			if (enc == open) current = list.size();
			DataImage image = new DataImage();
			image.url = data.getBigImg(enc);
			image.enclosure = enc;
			image.is_nodesc = enc.description == null || enc.description.equals("");
			image.description = image.is_nodesc ? "" : Html.fromHtml(enc.description).toString();
			list.add(image);
		}
	}
}
