package ru.belrolia.reader3.data;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import dordanex.AbstractData;
import dordanex.Base64;
import dordanex.ProjectRelations;
import dordanex.Q;
import dordanex.Vova;
import dordanex.Vova.XMLExtension.Data;
import dordanex.Vova.XMLExtension.DataList;

import ru.belrolia.reader3.loader.LoaderHandshake;

import ua.com.belrolia.R;

/**
 * An article of a feed: filled by the JSON parser, stored as a DB row (every @Data/@DataList
 * field is a column) and serialized in favourites.
 */
public class DataArticle extends AbstractData {

	private static final long serialVersionUID = 4127391005628127301L;

	/**
	 * Key of the push body cipher (rijndael-128 = AES, ECB, zero padding), shared with the server.
	 */
	public static final String PUSH_KEY = "mfd-01-push-key!";

	/**
	 * A requested image rendition: box w×h in pixels, mode 0 fits inside the box, 1 crops to fill
	 * it, q is the JPEG quality, upscale lets the server enlarge smaller originals.
	 */
	public static class DataImageKey {
		public int w, h, mode, q = 80;
		public boolean upscale;

		public DataImageKey(int w, int h, int mode) {
			this(w, h, mode, false);
		}

		public DataImageKey(int w, int h, int mode, boolean upscale) {
			this.w = w;
			this.h = h;
			this.mode = mode;
			this.upscale = upscale;
		}
	}

	/**
	 * A media item of the article. type is a MIME type ("image/jpeg", "video/mp4",
	 * "application/external" for an outside player); url is the media file or page.
	 */
	public static class Data_Enclosure implements Serializable {
		@Data
		public String id;
		@Data
		public String type;
		@Data
		public String url;
		@Data
		public String description;
		@Data
		public String source;
		@Data
		public String copyright;

		public boolean IsAudio() {
			return type != null && type.startsWith("audio");
		}

		public boolean IsVideo() {
			return type != null && type.startsWith("video");
		}

		public boolean IsApplicationExternal() {
			return "application/external".equals(type);
		}

		public boolean IsYoutube() {
			return url != null && (url.contains("youtube.com") || url.contains("youtu.be"));
		}
	}

	@Data
	public String id;
	@Data
	public String title;
	@Data
	public String type;
	@Data
	public String link;
	@Data
	public String author;
	@Data
	public String description;
	@Data(type = "text")
	public String fulltext;
	@Data
	public String priority;
	@Data
	public String pub_date;
	@Data
	public String url_title;
	@DataList
	public ArrayList<String> categories;
	@DataList
	public ArrayList<Data_Enclosure> enclosure;
	@DataList
	public ArrayList<DataQuiz.Question> questions;
	@DataList
	public ArrayList<DataQuiz.Result> results;
	@Data
	public String read = "0";

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String key) {
		id = key;
	}

	/**
	 * One tag per category, so a feed's tag-filtered DB read finds the article.
	 */
	@Override
	public ArrayList<Tag> getTags() {
		if (categories == null) return null;
		ArrayList<Tag> tags = new ArrayList<Tag>();
		for (String c : categories) tags.add(new Tag(c));
		return tags;
	}

	public Date pubDate() {
		return Vova.DateUtil.GetDate(pub_date);
	}

	/**
	 * "kk:mm" for today, else "dd.MM.yyyy kk:mm".
	 */
	public CharSequence pubDateAdapterString() {
		Date d = pubDate();
		return DateFormat.format(DateUtils.isToday(d.getTime()) ? "kk:mm" : "dd.MM.yyyy kk:mm", d);
	}

	/**
	 * The title coloured for the current theme.
	 */
	public CharSequence getSpannedString() {
		SpannableString s = new SpannableString(title);
		s.setSpan(new ForegroundColorSpan(ProjectRelations.isBlackScreen() ? Q.getColor(R.color.texttitle_for_black) : Color.BLACK),
				0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	public Data_Enclosure getMain() {
		return enclosure != null && enclosure.size() > 0 ? enclosure.get(0) : null;
	}

	public boolean isTitleImg() {
		return getMain() != null;
	}

	public String getTitleImg() {
		return get(new DataImageKey((int) Q.getW(), (int) Q.getW() / 2, 1));
	}

	public String get(DataImageKey key) {
		return get(key, getMain());
	}

	/**
	 * {sources.enclosures}{id}_{w}x{h}_{mode}_{q}_{0|1 upscale}.jpg
	 */
	public static String get(DataImageKey key, Data_Enclosure enc) {
		return LoaderHandshake.HANDSHAKE.Get().sources.enclosures + enc.id + "_" + key.w + "x" + key.h + "_" + key.mode + "_"
				+ key.q + "_" + (key.upscale ? 1 : 0) + ".jpg";
	}

	public String getBodyImg(Data_Enclosure enc) {
		return get(new DataImageKey((int) Q.getW(), (int) Q.getW(), 0), enc);
	}

	public String getBigImg(Data_Enclosure enc) {
		return get(getBigKey(), enc);
	}

	public static DataImageKey getBigKey() {
		return new DataImageKey((int) Q.getH(), (int) Q.getH(), 0);
	}

	public boolean IsQuiz() {
		return questions != null;
	}

	public boolean IsCartoon() {
		return "cartoon".equals(type);
	}

	public boolean isInfogr() {
		return "infographics".equals(type);
	}

	public static String encrypt_push(String text) throws Exception {
		byte[] b = text.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PUSH_KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeBytes(cipher.doFinal(Arrays.copyOf(b, (b.length + 15) / 16 * 16)));
	}
}
