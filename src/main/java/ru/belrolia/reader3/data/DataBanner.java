/*
 * Builds a banner description from a server response body in one of two XML formats and exposes
 * the result as public fields for links, button labels, event ids and images. A body containing
 * "<banner" is mapped by Vova.XMLExtension.VovaXMLParser into the annotated DataBannerXml/DataBan
 * tree and then copied field by field. A body containing "<body>" is walked by the nested
 * BannerParser pull-parser classes, which stage values and copy them out at the end.
 * getLaunchPicture picks one launch picture by aspect ratio, and isDataFetchCached reuses the
 * DataBan mapping to check whether the referenced pictures already exist for a fetched body.
 */
package ru.belrolia.reader3.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import dordanex.AbstractData;
import dordanex.HttpJob;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.ThreadTransanction;
import dordanex.Vova;

import ru.belrolia.reader3.banner.BannerImage;
import ru.belrolia.reader3.banner.XmlParsable;

import ua.com.belrolia.R;

/**
 * Баннер
 */
public class DataBanner extends AbstractData {

	/**
	 * Reads the "<body>" format: under the body element, each pre child goes to SmallImagesParser
	 * and each code child to LargeImagesSectionParser. Link values found along the way are kept in
	 * this parser's mNew* fields and copied into the enclosing DataBanner only in onParseEnd.
	 */
	private class BannerParser extends XmlParsable {

		private static final String XML_TAG_LARGE_IMAGES_SECTION = "code";
		private static final String XML_TAG_SMALL_IMAGES = "pre";
		private static final String XML_TAG_START = "body";
		private static final String XML_TAG_DATA = "a";
		private static final String XML_ATTR_DATA_VALUE = "href";

		/**
		 * Handles one a element: the href value is given at construction and the element's text
		 * names which staged field receives it, compared case-insensitively. For example, <a
		 * href="tel:123">phone</a> stores "tel:123" in mNewPhoneNumber, while an unrecognised text
		 * is only logged.
		 */
		private class DataParser extends XmlParsable {

			private static final String WEB_FIELD_TAG = "web";
			private static final String PHONE_FIELD_TAG = "phone";
			private static final String SMS_FIELD_TAG = "sms";
			private static final String MAIL_FIELD_TAG = "mail";
			private static final String MAPS_FIELD_TAG = "maps";
			private static final String AUDIO_FIELD_TAG = "audio";
			private static final String MARKET_FIELD_TAG = "iTunes";

			private final String mValue;

			public DataParser(final String aDataValue) {
				super(BannerParser.XML_TAG_DATA);
				mValue = aDataValue;
			}

			@Override
			protected void onText(final XmlPullParser aSource)
					throws XmlPullParserException, IOException {
				final String fieldName = aSource.getText();
				if (fieldName.equalsIgnoreCase(DataParser.WEB_FIELD_TAG)) {
					mNewWebUrl = mValue;
				} else if (fieldName
						.equalsIgnoreCase(DataParser.PHONE_FIELD_TAG)) {
					mNewPhoneNumber = mValue;
				} else if (fieldName.equalsIgnoreCase(DataParser.SMS_FIELD_TAG)) {
					mNewSmsNumber = mValue;
				} else if (fieldName
						.equalsIgnoreCase(DataParser.MAIL_FIELD_TAG)) {
					mNewEmail = mValue;
				} else if (fieldName.equalsIgnoreCase(DataParser.MAPS_FIELD_TAG)) {
					mNewMapref = mValue;
				} else if (fieldName
						.equalsIgnoreCase(DataParser.AUDIO_FIELD_TAG)) {
					mNewAudioUrl = mValue;
				} else if (fieldName
						.equalsIgnoreCase(DataParser.MARKET_FIELD_TAG)) {
					mNewMarketRef = mValue;
				} else {
					ThreadTransanction.BAssert.log("Banner: unknown tag = "
							+ fieldName + " value = " + mValue);
				}
			}

		}

		private class LargeImagesSectionParser extends XmlParsable {

			LargeImagesSectionParser() {
				super(BannerParser.XML_TAG_LARGE_IMAGES_SECTION);
			}

			@Override
			protected void onChildTag(final XmlPullParser aSource)
					throws XmlPullParserException, IOException,
					XmlParsableExeption {
				// Within the large-images section an img becomes the large image, resolved against
				// mImgBaseUrl, and each a is handed to a DataParser; other children are ignored.
				// If several img tags appear, the last one overwrites the earlier ones.
				if (aSource.getName().equalsIgnoreCase("img")) {
					mNewLargeImage = new BannerImage(aSource, mImgBaseUrl);
				} else if (aSource.getName().equalsIgnoreCase("a")) {
					final DataParser parser = new DataParser(aSource
							.getAttributeValue(null, BannerParser.XML_ATTR_DATA_VALUE));
					parser.parse(aSource);
				}
			}
		}

		private class SmallImagesParser extends XmlParsable {

			SmallImagesParser() {
				super(BannerParser.XML_TAG_SMALL_IMAGES);
			}

			@Override
			protected void onChildTag(final XmlPullParser aSource)
					throws XmlPullParserException, IOException,
					XmlParsableExeption {
				if (aSource.getName().equalsIgnoreCase("img")) {
					mNewSmallImage = new BannerImage(aSource, mImgBaseUrl);
					// The banner is handed over as soon as the small image is read. At that point
					// the outer mSmallImage and link fields are still unset, because BannerParser
					// copies its staged values only in onParseEnd.
					Vova.Banner.SetBanner(DataBanner.this);
				}
			}
		}

		private String mNewWebUrl;
		private String mNewPhoneNumber;
		private String mNewSmsNumber;
		private String mNewEmail;
		private String mNewAudioUrl;
		private String mNewMapref;
		private String mNewMarketRef;
		private BannerImage mNewSmallImage;
		private BannerImage mNewLargeImage;

		public BannerParser() {
			super(BannerParser.XML_TAG_START);
		}

		@Override
		protected void onChildTag(final XmlPullParser aSource)
				throws XmlPullParserException, IOException, XmlParsableExeption {
			if (aSource.getName()
					.equalsIgnoreCase(BannerParser.XML_TAG_SMALL_IMAGES)) {
				final SmallImagesParser p = new SmallImagesParser();
				p.parse(aSource);
			} else if (aSource.getName().equalsIgnoreCase(
					BannerParser.XML_TAG_LARGE_IMAGES_SECTION)) {
				final LargeImagesSectionParser p = new LargeImagesSectionParser();
				p.parse(aSource);
			}
		}

		@Override
		protected void onParseEnd(final XmlPullParser aSource) {
			// Every outer field is overwritten here, so any value not found in this body becomes
			// null, including mSmallImage and mLargeImage.
			mWebUrl = mNewWebUrl;
			mPhoneNumber = mNewPhoneNumber;
			mSmsNumber = mNewSmsNumber;
			mEmail = mNewEmail;
			// The value read under the "audio" text is stored in mVideoUrl; there is no separate
			// audio field.
			mVideoUrl = mNewAudioUrl;
			mMapref = mNewMapref;
			mMarketRef = mNewMarketRef;
			mSmallImage = mNewSmallImage;
			mLargeImage = mNewLargeImage;
		}

	}

	/**
	 * Target of the annotation-driven mapping: fields marked Data or DataList are filled from
	 * banner XML elements of the same name. launch_pic has no annotation and only caches the
	 * result of getLaunchPicture.
	 */
	public static class DataBan {
		@Vova.XMLExtension.DataList
		public ArrayList<DataLaunchPicture> launch_picture;

		@Vova.XMLExtension.Data
		public String is_stub;

		DataLaunchPicture launch_pic;

		@Vova.XMLExtension.Data
		public DataPic big_picture;

		@Vova.XMLExtension.Data
		public DataPic small_picture;

		@Vova.XMLExtension.Data
		public DataLaunchBanner launch_banner;

		@Vova.XMLExtension.Data
		public String event_id;

		@Vova.XMLExtension.Data
		public DataWeb web_link;

		@Vova.XMLExtension.Data
		public DataButton phone;

		@Vova.XMLExtension.Data
		public DataButton sms;

		@Vova.XMLExtension.Data
		public DataButton mail;

		@Vova.XMLExtension.Data
		public DataMap maps;

		@Vova.XMLExtension.Data
		public DataButton video;

		/**
		 * Picks the launch_picture entry whose aspect is closest to a ratio of Q.getW() and
		 * Q.getH(). When Vova.Utils.IsPhone() is true, only aspects below 1 are compared with
		 * getW/getH; otherwise only aspects above 1 are compared with getH/getW. min_diff starts
		 * at 1, so a candidate is taken only if it differs by less than 1, and the strict
		 * comparison keeps the first of equal candidates. Example: a ratio of 0.5625 with aspects
		 * "9:16" (0.5625) and "3:4" (0.75) gives differences 0 and 0.1875, so "9:16" is chosen.
		 */
		public DataLaunchPicture getLaunchPicture() {
			Float disp = Q.getW() / Q.getH();

			float min_diff = 1.f;
			// The choice is cached in launch_pic. When no entry qualifies, launch_pic stays null
			// and the search is repeated on the next call.
			if (launch_pic == null && launch_picture != null) {
				DataLaunchPicture res = null;
				for (final DataLaunchPicture i : launch_picture) {
					final Float asp = i.getAspect();

					// getAspect returns NaN for an unparsable aspect, and NaN fails both the < 1
					// and > 1 tests, so such entries are never chosen.
					if (asp != null) {
						if (Vova.Utils.IsPhone() && asp < 1.0f) {
							disp = Q.getW() / Q.getH();

							if (min_diff > Math.abs(disp - asp)) {
								min_diff = Math.abs(disp - asp);
								res = i;
							}
						} else if (!Vova.Utils.IsPhone() && asp > 1.0f) {
							disp = Q.getH() / Q.getW();

							if (min_diff > Math.abs(disp - asp)) {
								min_diff = Math.abs(disp - asp);
								res = i;
							}
						}
					}
				}
				launch_pic = res;
			}

			return launch_pic;
		}

		public static class DataButton {
			@Vova.XMLExtension.Data
			public String link;
			@Vova.XMLExtension.Data
			public String button;
			@Vova.XMLExtension.Data
			public String event_id;
		}

		public static class DataLaunchBanner {
			@Vova.XMLExtension.Data
			public String period;
			@Vova.XMLExtension.Data
			public String count;
			@Vova.XMLExtension.Data
			public String event_id;
		}

		public static class DataLaunchPicture {
			@Vova.XMLExtension.Data
			public String name;
			@Vova.XMLExtension.Data
			public String aspect;

			Float num_aspect = null;

			/**
			 * Parses aspect as two integers separated by a colon and caches the result; for
			 * example, "16:9" gives about 1.778. A null aspect, a missing colon or a non-number
			 * leaves num_aspect null, so NaN is returned and parsing is retried on each call. An
			 * "x:0" aspect yields infinity rather than an exception.
			 */
			public float getAspect() {
				if (this.num_aspect == null) {
					try {
						final String[] str = aspect.split(":");
						this.num_aspect = (float) Integer.parseInt(str[0])
								/ (float) Integer.parseInt(str[1]);
					} catch (final Exception e) {

					}
				}

				return this.num_aspect != null ? this.num_aspect : Float.NaN;
			}
		}

		public static class DataMap {
			@Vova.XMLExtension.Data
			public String address;
			@Vova.XMLExtension.Data
			public String button;
			@Vova.XMLExtension.Data
			public String event_id;
		}

		public static class DataPic {
			@Vova.XMLExtension.Data
			public String name;
			@Vova.XMLExtension.Data
			public String event_id;
		}

		public static class DataWeb {
			@Vova.XMLExtension.Data
			public String url;
			@Vova.XMLExtension.Data
			public String button;
			@Vova.XMLExtension.Data
			public String event_id;
		}
	}

	/**
	 * Root holder for the "<banner" format; the constructor parses into this wrapper and reads its
	 * banner element.
	 */
	public static class DataBannerXml {
		@Vova.XMLExtension.Data
		public DataBan banner;
	}

	// Идентификаторы типов баннера
	public final static int DEFAULT = 1; // 1 - Стандартный баннер
	public final static int MAD_BANNER = 2; // 2 - MAD баннер
	public final static int ADRIVER = 3; // 3 - ADRIVER баннер

	/**
	 * Builds a DEFAULT banner from the bundled def_banner.xml asset, with no show, image base,
	 * event or click URLs. If the asset cannot be read, the exception is swallowed and the empty
	 * body matches neither format, so only the type and the field defaults are set.
	 */
	public static DataBanner createDefaultBanner() throws XmlPullParserException, IOException, XmlParsable.XmlParsableExeption{
		
		String def_xml = "";
		try {
			InputStream ai = ReaderApplication.Self().getAssets().open("def_banner.xml");
			
			
			def_xml = HttpJob.StringUtils.inputStreamToString(ai);
		} catch (IOException e) {
		}

		
		return new DataBanner(def_xml, DEFAULT, null, null, null, null);

	}

	// URL события баннера
	public String mEventURL;

	// URL клика по баннеру
	public String mClickURL;

	// отображение вебсайта
	public String mWebUrl; // web
	/**
	 * Button labels start from string resources. The constructor replaces them only when the
	 * "<banner" format supplies a button text.
	 */
	public String mButtonWeb = Q.getStr(R.string.bannerDetailView_web);

	// набор номера в компоненте телефона
	public String mPhoneNumber; // phone
	public String mButtonPhone = Q.getStr(R.string.bannerDetailView_call);

	// набор номера для отправки SMS
	public String mSmsNumber; // sms
	public String mButtonSms = Q.getStr(R.string.bannerDetailView_sms);

	// сообщение в компонент email
	public String mEmail; // mail
	public String mButtonEmail = Q.getStr(R.string.bannerDetailView_email);

	// поиск в компоненте Maps
	public String mMapref; // maps
	public String mButtonMap = Q.getStr(R.string.bannerDetailView_maps);

	// ссылка на воспроизведение аудио
	public String mVideoUrl; // video
	public String mButtonVideo = Q.getStr(R.string.bannerDetailView_audio);

	// ссылка в бутик / инет магазин
	public String mMarketRef; // бутик/ iTunes

	public String mWebUrlEvent;
	public String mPhoneNumberEvent;
	public String mSmsNumberEvent;
	public String mEmailEvent;
	public String mMaprefEvent;
	public String mVideoUrlEvent;

	// Признак баннера-заглушки
	public Boolean mIs_stub = false;

	public static int EVENT_SMS = 5;
	public static int EVENT_MAPS = 4;
	public static int EVENT_WEB = 2;
	public static int EVENT_EMAIL = 6;
	public static int EVENT_CALL = 3;
	public static int EVENT_VIDEO = 7;
	public static int EVENT_SHOW_BIG_BANNER = 10;
	public static int EVENT_SHOW_SMALL_BANNER = 1;

	/**
	 * Base passed to every BannerImage built from a picture name, in both formats.
	 */
	public String mImgBaseUrl;
	public String mBannerShowUrl;

	// Тип баннера
	public int mType;

	// Для маленького баннера
	public BannerImage mSmallImage;
	public String mSmallBannerView;

	// Для большого баннера
	public BannerImage mLargeImage;
	public String mBigBannerView;

	// Для полноэкранного баннера
	public BannerImage mFullImage;
	public String mFullscreenEvent;
	/**
	 * mFullscreenCount and mFullscreenPeriod hold the raw strings; getFullscreenCount and
	 * getFullscreenPeriod parse and cache them.
	 */
	public String mFullscreenCount;
	public String mFullscreenPeriod;

	public String mSplashBannerEvent;

	/**
	 * Leaves every field at its initializer; no body is parsed.
	 */
	public DataBanner() {

	}

	/**
	 * Stores the type and URLs first, so they are set whichever branch runs, then chooses the
	 * format by substring. "<banner" is checked before "<body>", and a body containing neither
	 * keeps only those values and the field defaults. aBody must not be null, since it is logged
	 * and searched before any check.
	 */
	public DataBanner(final String aBody, int aBannerType,
			String aBannerShowUrl, String aImgBaseUrl, final String aEventUrl,
			final String aClickUrl) throws XmlPullParserException, IOException, XmlParsable.XmlParsableExeption {

		mType = aBannerType;
		mBannerShowUrl = aBannerShowUrl;
		mImgBaseUrl = aImgBaseUrl;
		mEventURL = aEventUrl;
		mClickURL = aClickUrl;

		ThreadTransanction.BAssert.log("banner_job " + aBody.replace("\n", ""));

		if (aBody.contains("<banner")) {
			final DataBannerXml data = new DataBannerXml();
			DataBan ban = null;

			try {
				// getBytes uses the platform default charset. Any parse error is printed and
				// leaves ban null.
				InputStream is = new ByteArrayInputStream(aBody.getBytes());
				Vova.XMLExtension.VovaXMLParser.Parse(data, is);
				ban = data.banner;
			} catch (Exception e) {
				e.printStackTrace();

			}
			
			// A body that fails to map returns here with the stub flag false and no links or
			// images.
			if (ban == null) {
				return;
			}

			ThreadTransanction.BAssert.log("banner_job is_stub = " + ban.is_stub);

			// Only the exact string "1" marks a stub; a missing or different value clears the
			// flag.
			if (ban.is_stub != null && ban.is_stub.equals("1")) {
				mIs_stub = true;
			} else {
				mIs_stub = false;
			}

			this.mSplashBannerEvent = ban.event_id;
			// Each link block is copied only when its element exists. A present element without
			// button text falls back to the same resource label used as the field default.
			if (ban.web_link != null) {
				this.mWebUrl = ban.web_link.url;
				this.mWebUrlEvent = ban.web_link.event_id;
				this.mButtonWeb = ban.web_link.button != null ? ban.web_link.button
						: Q.getStr(R.string.bannerDetailView_web);

			}

			if (ban.phone != null) {
				this.mPhoneNumber = ban.phone.link;
				this.mPhoneNumberEvent = ban.phone.event_id;
				this.mButtonPhone = ban.phone.button != null ? ban.phone.button
						: Q.getStr(R.string.bannerDetailView_call);

			}
			if (ban.sms != null) {
				this.mSmsNumber = ban.sms.link;
				this.mSmsNumberEvent = ban.sms.event_id;
				this.mButtonSms = ban.sms.button != null ? ban.sms.button
						: Q.getStr(R.string.bannerDetailView_sms);

			}
			if (ban.mail != null) {
				this.mEmail = ban.mail.link;
				this.mEmailEvent = ban.mail.event_id;
				this.mButtonEmail = ban.mail.button != null ? ban.mail.button
						: Q.getStr(R.string.bannerDetailView_email);

			}
			if (ban.maps != null) {
				this.mMapref = ban.maps.address;
				this.mMaprefEvent = ban.maps.event_id;
				this.mButtonMap = ban.maps.button != null ? ban.maps.button
						: Q.getStr(R.string.bannerDetailView_maps);

			}
			if (ban.video != null) {
				this.mVideoUrl = ban.video.link;
				this.mVideoUrlEvent = ban.video.event_id;
				this.mButtonVideo = ban.video.button != null ? ban.video.button
						: Q.getStr(R.string.bannerDetailView_audio);

			}
			// Picture names are resolved against mImgBaseUrl and tagged with BannerImage.SMALL or
			// BannerImage.BIG.
			if (ban.small_picture != null) {
				this.mSmallImage = new BannerImage(
						ban.small_picture.name, this.mImgBaseUrl, BannerImage.SMALL);
				this.mSmallBannerView = ban.small_picture.event_id;
			}
			if (ban.big_picture != null) {
				this.mLargeImage = new BannerImage(
						 ban.big_picture.name, this.mImgBaseUrl, BannerImage.BIG);
				this.mBigBannerView = ban.big_picture.event_id;
			}

			DataBan.DataLaunchPicture launch_pic = ban.getLaunchPicture();

			// The full-screen image is set only when a launch picture passes the aspect selection
			// and a launch_banner element supplies its event id, count and period; otherwise
			// mFullImage stays null.
			if (launch_pic != null && ban.launch_banner != null) {
				this.mFullImage = new BannerImage(
						launch_pic.name, this.mImgBaseUrl, BannerImage.LAUNCH);
				this.mFullscreenEvent = ban.launch_banner.event_id;
				this.mFullscreenCount = ban.launch_banner.count;
				this.mFullscreenPeriod = ban.launch_banner.period;
			}
		} else if (aBody.contains("<body>")) {

			// The "<body>" format is read with a pull parser over the string, and BannerParser
			// fills the fields through onParseEnd.
			final XmlPullParser aParser = XmlParsable
					.createStringParser(aBody);
			(new BannerParser()).parse(aParser);
		}

	}

	/**
	 * Lazily parsed caches for the two getters below. Once set they are not recomputed, so later
	 * changes to the string fields are not reflected.
	 */
	Long period;
	Integer count;

	/**
	 * Parses mFullscreenPeriod and multiplies it by 1000, so "30" gives 30000; a null or
	 * non-numeric value gives 1000 instead.
	 */
	public Long getFullscreenPeriod() {
		if (period == null) {
			try {
				period = Long.parseLong(mFullscreenPeriod) * 1000;
			} catch (Exception e) {
				period = 1000l;
			}
		}

		return period;
	}

	/**
	 * Parses mFullscreenCount, falling back to 50 when it is null or not an integer.
	 */
	public Integer getFullscreenCount() {
		if (count == null) {
			try {
				count = Integer.parseInt(mFullscreenCount);
			} catch (Exception e) {
				count = 50;
			}
		}

		return count;
	}

	/**
	 * Returns true only for a "<banner" body whose small, big and launch pictures, where present,
	 * all pass BannerImage.isExist against the fetched image base; any other body gives false. The
	 * body is mapped straight into a DataBan, not into the DataBannerXml wrapper the constructor
	 * uses. If mapping throws, the DataBan stays empty, so no picture is checked and the result is
	 * true.
	 */
	public static boolean isDataFetchCached(DataFetchedBanner f_banner) {
		boolean res = false;
		String data = f_banner.bodyData;
		if (data.contains("<banner")) {
			boolean all_pics = false;
			final DataBan ban = new DataBan();

			try {
				final InputStream is = new ByteArrayInputStream(data.getBytes());
				Vova.XMLExtension.VovaXMLParser.Parse(ban, is);
			} catch (final Exception e) {
				e.printStackTrace();
			}

			if (ban != null) {
				all_pics = true;
				if (ban.small_picture != null){
					all_pics = all_pics && BannerImage.isExist(ban.small_picture.name, f_banner.aImgBaseUrl);
				}
				if (ban.big_picture != null){
					all_pics = all_pics && BannerImage.isExist(ban.big_picture.name, f_banner.aImgBaseUrl);
				}

				// картинка запуска проверяется, только если остальные уже есть
				if (all_pics) {
					DataBan.DataLaunchPicture launch_pic = ban.getLaunchPicture();
					if (launch_pic != null) {
						// Assigning instead of combining gives the same result here, because this
						// line is reached only when all_pics is already true.
						all_pics = BannerImage.isExist(launch_pic.name, f_banner.aImgBaseUrl);
					}
				}
			}

			res= all_pics;

		}
		
		return res;
	}
	
	@Override
	public String toString() {
		// Lists the seven link fields in a fixed order, each followed by ", ", so null fields
		// print as "null".
		return String.format(
				"%s, %s, %s, %s, %s, %s, %s, ",
				this.mWebUrl, mPhoneNumber, mSmsNumber, mEmail, mVideoUrl,
				mMapref, mMarketRef);
	}

	/**
	 * Every banner reports the same id "banner", and setId discards its argument.
	 */
	@Override
	public String getId() {
		return "banner";
	}

	@Override
	public void setId(String string) {
	}

}
