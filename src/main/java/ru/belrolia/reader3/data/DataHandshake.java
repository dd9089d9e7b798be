/*
 * Holds the parsed handshake settings tree and answers questions about it. The nested types carry
 * fields tagged with the Data and DataList markers from Vova.XMLExtension: sources, banners, feed
 * groups with their feeds and categories, and a style tree. The style types merge child over
 * parent through static get and setParent pairs, which fill only null fields. The outer class
 * scans feed_groups and banners in list order and returns the first match. GetAllFeedsList and
 * GetFeedsSize cache their results in transient fields on first call, so later changes to
 * feed_groups, such as removeGeo, are not reflected in them.
 */
package ru.belrolia.reader3.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import dordanex.AbstractData;
import dordanex.ThreadTransanction;
import dordanex.Vova;
import dordanex.Vova.XMLExtension.Data;
import dordanex.Vova.XMLExtension.DataList;

import ru.belrolia.reader3.common.Banner;
import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.genre.GenreMyNews;
import ru.belrolia.reader3.genre.GenreSettings;

public class DataHandshake extends AbstractData {

	private static final long serialVersionUID = -7800409812312471443L;

	/**
	 * Only articles is read in this file, by feedurl(). The name attribute maps the hyphenated
	 * keys push-in and push-out onto legal Java field names.
	 */
	public static class DataSource implements Serializable {

		private static final long serialVersionUID = 9183594256884584879L;

		@Data
		public String articles;
		@Data
		public String enclosures;
		@Data(name = "push-in")
		public String pushin;
		@Data(name = "push-out")
		public String pushout;
	}

	public static class Data_Extra_HS implements Serializable {

		private static final long serialVersionUID = 8073255348933864336L;
		
		/**
		 * IsSbrf() compares splashscreen against this value. The field is a mutable static rather
		 * than a final constant, so reassigning it changes that test for every instance.
		 */
		public static String sbrf2013 = "sbrf-2013";

		@Data
		public String banner_network;
		@Data
		public String splashscreen;
	}

	/**
	 * Every flag here is kept as a string and counts as set only when it is exactly "true", which
	 * is how the isX helpers in DataFeed and DataFeedGroup test them.
	 */
	public static class Data_Extra implements Serializable {

		private static final long serialVersionUID = 8072357718933234336L;

		@Data
		public String type;
		@Data
		public String is_geo;
		@Data
		public String geo;
		@Data
		public String is_commercial;
		@Data
		public String is_default;
		@Data
		public String is_rightbar;
		@Data
		public String is_youreporter;
		@Data
		public String is_customizable;
		@Data
		public String is_main;
		@Data
		public Data_Style style;
		@Data
		public String sid;
		@Data(name = "http-url")
		public String httpurl;
		@Data(name = "app-url")
		public String appurl;
	}

	/**
	 * The placement string together with the network in extra_data decides which selector matches.
	 * For example, placement "fullscreen" matches isFullscreen() when the network is not "adcamp",
	 * and isAdcampFullscreen() when it is.
	 */
	public static class Data_Banner implements Serializable {
		private static final long serialVersionUID = -6916088712914202985L;

		@Data
		public String placement;
		@Data
		public String is_enabled;
		@Data
		public String is_dynamic;
		@Data
		public String hide_after;
		@Data
		public String slot_uri;
		@Data
		public String click_uri;
		@Data
		public Data_Banner_Extra extra_data;

		/**
		 * Joins the six plain fields, so a null field becomes the text "null". For example,
		 * "bottom", "true" and four nulls give "bottomtruenullnullnullnull". extra_data is not
		 * part of the key, so banners that differ only in network share a key.
		 */
		public String getKey() {
			return placement + is_enabled + is_dynamic + hide_after
					+ slot_uri + click_uri;
		}

		public boolean isFullscreen() {
			return placement != null && placement.equals("fullscreen")
					&& !isAdcamp();
		}

		public boolean isSplashscreen() {
			return placement != null && placement.equals("splashscreen")
					&& !isAdcamp();
		}

		public boolean isAdcampBottomFeed() {
			return placement != null && placement.equals("bottom_feed")
					&& isAdcamp();
		}

		public boolean isAdcampBottomArticle() {
			return placement != null && placement.equals("bottom_article")
					&& isAdcamp();
		}

		public boolean isAdcampFullscreen() {
			// Logs on every call, including calls made from the selector loops in the outer class.
			ThreadTransanction.BAssert.log("banner_job " + placement + " " + isAdcamp());
			return placement != null && placement.equals("fullscreen")
					&& isAdcamp();
		}

		public boolean isDownloaded() {
			return false;
		}

		/**
		 * Returns null when hide_after is null or not a plain integer, because parseInt throws
		 * NumberFormatException and the exception is swallowed. "10" gives 10, while "10s" gives
		 * null.
		 */
		public Integer getHideAfter() {
			try {
				return Integer.parseInt(hide_after);
			} catch (Exception e) {
			}
			return null;
		}

		public boolean isBottom() {
			return placement != null && placement.equals("bottom")
					&& !isAdcamp();
		}

		public boolean isEnabled() {
			// The match is case-sensitive, so "TRUE" or "1" counts as disabled.
			return is_enabled != null && is_enabled.equals("true");
		}

		@Override
		public boolean equals(Object o) {
			try {

				if (o instanceof Data_Banner) {
					Data_Banner other = (Data_Banner) o;
					// Compares the same six fields that getKey joins, and ignores extra_data. Each
					// pair matches by identical reference or by equals. If this side's field is
					// null and the other's is not, the NullPointerException is caught and printed,
					// and the result falls back to reference identity through super.equals.
					return (placement == other.placement || this.placement
							.equals(other.placement))
							&& (is_enabled == other.is_enabled || this.is_enabled
									.equals(other.is_enabled))
							&& (is_dynamic == other.is_dynamic || this.is_dynamic
									.equals(other.is_dynamic))
							&& (hide_after == other.hide_after || this.hide_after
									.equals(other.hide_after))
							&& (slot_uri == other.slot_uri || this.slot_uri
									.equals(other.slot_uri))
							&& (click_uri == other.click_uri || this.click_uri
									.equals(other.click_uri));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.equals(o);
		}

		/**
		 * Only a non-adcamp fullscreen banner can be valid, and every other placement returns
		 * false. It is valid when Banner has no cached entry for it, or when
		 * Banner.IsFullbannerValid accepts the cached entry against this banner.
		 */
		public boolean isValid() {

			if (this.isFullscreen()) {
				DataBanner fromCashe = Banner.GetBannerFromCashe(this);
				return fromCashe == null
						|| Banner.IsFullbannerValid(fromCashe, this);
			}
			return false;
		}

		public boolean isAdcamp() {
			return	extra_data!=null &&	extra_data.isAdcamp();
		}

	}

	/**
	 * toString gives, for example, "[a, b] adcamp" when feed_id holds a and b. With a null feed_id
	 * it gives only the network, printed as "null" if that is missing too.
	 */
	public static class Data_Banner_Extra implements Serializable {

		private static final long serialVersionUID = -5353761685816158638L;

		@DataList
		public ArrayList<String> feed_id;

		@Data
		public String network;

		public boolean isAdcamp() {
			return network != null && network.equals("adcamp");
		}

		@Override
		public String toString() {
			return feed_id != null ? feed_id.toString() + " " + network
					: "" + network;
		}

	}

	/**
	 * A style node whose child nodes can inherit from a parent node. setParent merges menu,
	 * navbar, cell, article and background, and leaves feed as it is.
	 */
	public static class Data_Style implements Serializable {

		private static final long serialVersionUID = 8083007718933864336L;

		@Data
		public Data_Style_Ui menu;
		@Data
		public Data_Style_State navbar;
		@Data
		public Data_Style_Ui cell;
		@Data
		public Data_Style_State article;
		@Data
		public Data_Style_Item background;
		@Data
		public Data_Style feed;

		public void setParent(Data_Style parent) {
			if (parent != null) {
				menu = Data_Style_Ui.get(menu, parent.menu);
				navbar = Data_Style_State.get(navbar, parent.navbar);
				cell = Data_Style_Ui.get(cell, parent.cell);
				article = Data_Style_State.get(article, parent.article);
				background = Data_Style_Item.get(background, parent.background);
			}
		}
	}

	public static class Data_Style_Ui implements Serializable {

		private static final long serialVersionUID = -645326135058455731L;

		@Data
		public Data_Style_State normal;
		@Data
		public Data_Style_State highlight;
		@Data
		public Data_Style_State active;

		public void setParent(Data_Style_Ui parent) {
			if (parent != null) {
				normal = Data_Style_State.get(normal, parent.normal);
				highlight = Data_Style_State
						.get(highlight, parent.highlight);
				active = Data_Style_State.get(active, parent.active);
			}
		}

		/**
		 * Three cases. When both arguments are null, the result is null. When only current is
		 * null, a fresh node is created and filled from the parent, so the result gets new node
		 * objects but shares the parent's leaf strings. When current exists, it is merged in place
		 * and returned; a null parent leaves it unchanged.
		 */
		public static Data_Style_Ui get(Data_Style_Ui current,
				Data_Style_Ui parent) {
			if (current == null && parent == null) {
				current = null;
			} else {
				if (current == null && parent != null) {
					current = new Data_Style_Ui();
				}
				current.setParent(parent);
			}
			return current;
		}
	}

	public static class Data_Style_State implements Serializable {

		private static final long serialVersionUID = -645326087052455731L;

		@Data
		public Data_Style_Item background;
		@Data
		public Data_Style_Item font;
		@Data
		public Data_Style_Item title;
		@Data
		public Data_Style_Item lead;
		@Data
		public Data_Style_Item unreadbar;
		@Data
		public Data_Style_Item breakingnews;
		@Data
		public Data_Style_Item pubdate;

		@Data
		public String icon;
		@Data
		public Data_Style_Item body;
		@Data
		public Data_Style_Item related;
		@Data
		public Data_Style_State navbar;
		@Data
		public Data_Style_Bar bottombar;
		@Data
		public String highlight;

		/**
		 * Each child item is merged through Data_Style_Item.get, bottombar through
		 * Data_Style_Bar.get, and navbar recursively through this class's own get. The icon string
		 * is inherited only when this node has none. The highlight string is left as it is.
		 */
		public void setParent(Data_Style_State parent) {
			if (parent != null) {
				background = Data_Style_Item.get(background,
						parent.background);
				font = Data_Style_Item.get(font, parent.font);
				title = Data_Style_Item.get(title, parent.title);
				
				lead = Data_Style_Item.get(lead, parent.lead);
				unreadbar = Data_Style_Item.get(unreadbar, parent.unreadbar);
				breakingnews = Data_Style_Item.get(breakingnews, parent.breakingnews);

				pubdate = Data_Style_Item.get(pubdate, parent.pubdate);
				body = Data_Style_Item.get(body, parent.body);
				related = Data_Style_Item.get(related, parent.related);
				bottombar = Data_Style_Bar.get(bottombar, parent.bottombar);
				navbar = get(navbar, parent.navbar);
				if (icon == null) {
					icon = parent.icon;
				}
			}
		}

		/**
		 * Same three-case merge as Data_Style_Ui.get, so a node created here is filled recursively
		 * from the parent.
		 */
		public static Data_Style_State get(Data_Style_State current,
				Data_Style_State parent) {
			if (current == null && parent == null) {
				current = null;
			} else {
				if (current == null && parent != null) {
					current = new Data_Style_State();
				}
				current.setParent(parent);
			}
			return current;
		}

	}

	public static class Data_Style_Bar implements Serializable {

		private static final long serialVersionUID = -785297948029965530L;

		@Data
		public Data_Style_Item top;
		@Data
		public Data_Style_Item bottom;

		public void setParent(Data_Style_Bar parent) {
			if (parent != null) {
				top = Data_Style_Item.get(top, parent.top);
				bottom = Data_Style_Item.get(bottom, parent.bottom);
			}
		}

		/**
		 * Same three-case merge, applied to the top and bottom items of a bar.
		 */
		public static Data_Style_Bar get(Data_Style_Bar current,
				Data_Style_Bar parent) {
			if (current == null && parent == null) {
				current = null;
			} else {
				if (current == null && parent != null) {
					current = new Data_Style_Bar();
				}
				current.setParent(parent);
			}
			return current;
		}
	}

	public static class Data_Style_Item implements Serializable {

		private static final long serialVersionUID = -644616087058465731L;

		@Data
		public String image_med;
		@Data
		public String image_big;
		@Data
		public String image;
		@Data
		public String color;
		@Data
		public String family;
		@Data
		public String size;
		@Data
		public String style;
		@Data
		public String highlight;

		/**
		 * True when exactly the base and medium images are present and the big one is missing.
		 * getImage then picks only between those two.
		 */
		public boolean isTwoImagesBack() {
			return image_med != null && image != null && image_big == null;
		}

		/**
		 * With two images: a phone gets image; a non-phone gets image_med in portrait and image in
		 * landscape. Otherwise: a non-phone gets image_med in portrait and image_big in landscape;
		 * a phone gets image in portrait and image_med in landscape. The chosen field may still be
		 * null.
		 */
		public String getImage() {
			
			String result;
			
			if (isTwoImagesBack()) {
				if (Vova.Utils.IsPhone()) {
					result = image;
				} else {
					if (Vova.Utils.IsPortrait()) {
						result = image_med;
					} else {
						result = image;
					}
				}

			} else {
				if (!Vova.Utils.IsPhone()) {
					if (Vova.Utils.IsPortrait()) {
						result = image_med;
					} else {
						result = image_big;
					}
				} else {
					if (Vova.Utils.IsPortrait()) {
						result = image;
					} else {
						result = image_med;
					}
				}
			}
			return result;
		}

		/**
		 * Fills each null string from the parent and keeps every non-null value, so the child
		 * wins. For example, a child with color "#fff" and a parent with color "#000" and size
		 * "12" keeps "#fff" and gains size "12".
		 */
		public void setParent(Data_Style_Item parent) {
			if (parent != null) {
				if (color == null) {
					color = parent.color;
				}
				if (image == null) {
					image = parent.image;
				}
				if (image_big == null) {
					image_big = parent.image_big;
				}
				if (image_med == null) {
					image_med = parent.image_med;
				}
				if (style == null) {
					style = parent.style;
				}
				if (size == null) {
					size = parent.size;
				}
				if (family == null) {
					family = parent.family;
				}
				if (highlight == null) {
					highlight = parent.highlight;
				}
			}
		}

		public static Data_Style_Item get(Data_Style_Item current,
				Data_Style_Item parent) {
			if (current == null && parent == null) {
				current = null;
			} else {
				if (current == null && parent != null) {
					current = new Data_Style_Item();
				}
				current.setParent(parent);
			}
			return current;
		}
	}

	public static class Data_Source implements Serializable {

		private static final long serialVersionUID = 6689636702730029831L;

		@Data
		public String type;
		@Data
		public String uri;

		/**
		 * Matches on uri and type, each by identical reference or equals. A null uri or type on
		 * this side ends in the caught exception and falls back to identity.
		 */
		@Override
		public boolean equals(Object o) {
			try {

				if (o instanceof Data_Source) {
					Data_Source feed = (Data_Source) o;
					return (this.uri == feed.uri || this.uri.equals(feed.uri))
							&& (this.type == feed.type || this.type
									.equals(feed.type));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.equals(o);
		}

	}

	public static class DataFeed implements Serializable {

		private static final long serialVersionUID = 3322993753087845678L;

		@Data
		public String id;

		@DataList
		public ArrayList<DataArticleCatigory> article_categories;

		@Data
		public String title = "";

		@Data
		public Data_Extra extra_data;

		/**
		 * Compares the derived id from getId(), so a feed without an explicit id is matched by its
		 * joined category ids.
		 */
		public boolean isMyNews() {
			return this.getId().equals(GenreMyNews.ID);
		}

		/**
		 * Reads httpurl, which comes from the http-url key. A missing extra_data gives null
		 * because the NullPointerException is caught.
		 */
		public String getAppUrl() {
			String appurl = null;
			try {
				appurl = extra_data.httpurl;
			} catch (Exception e) {
			}
			return appurl;
		}

		public boolean isExternal() {
			try {
				// Only the exact type "external" counts. A missing extra_data or type throws
				// inside the try and yields false. GetAllFeedsList uses this check to skip feeds.
				return extra_data.type.equals("external");
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public boolean equals(Object o) {
			try {

				if (o instanceof DataFeed) {
					DataFeed feed = (DataFeed) o;
					// Compares title, categories and extra_data, but not id. Data_Extra does not
					// override equals, so extra_data matches only when both sides reference the
					// same object or both are null.
					return this.title.equals(feed.title)
							&& this.article_categories
									.equals(feed.article_categories)
							&& (this.extra_data == feed.extra_data || this.extra_data
									.equals(feed.extra_data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.equals(o);
		}

		/**
		 * Uses the explicit id when present. Otherwise it concatenates the category ids with no
		 * separator, so categories "12" and "7" give "127", and no categories give "".
		 */
		public String getId() {
			String id;
			if (this.id != null) {
				id = this.id;
			} else {
				StringBuilder sb = new StringBuilder();
				if (article_categories != null && article_categories.size() > 0) {
					for (DataArticleCatigory category : article_categories) {
						sb.append(category.id);
					}
				}
				id = sb.toString();
			}
			return id;
		}

		/**
		 * Returns null, not an empty list, when there are no categories. Callers must check for
		 * null.
		 */
		public ArrayList<Tag> getTags() {
			ArrayList<Tag> result = null;
			if (article_categories != null && article_categories.size() > 0) {
				result = new ArrayList<Tag>();
				for (DataArticleCatigory category : article_categories) {
					result.add(new Tag(category.id));
				}
			}
			return result;
		}

		/**
		 * Builds a query fragment such as "category[]=12&category[]=7" for ids 12 and 7. The
		 * counter i suppresses the trailing "&". A null list gives "".
		 */
		public String getCategories() {
			String categories = "";
			if (this.article_categories != null) {
				int cnt = this.article_categories.size();
				int i = 1;
				for (DataArticleCatigory category : article_categories) {
					categories += "category[]=" + category.id;
					if (i != cnt) {
						categories += "&";
					}
					i++;
				}
			}
			return categories;
		}

		public boolean isMain() {
			return extra_data != null && extra_data.is_main != null
					&& extra_data.is_main.equals("true");
		}

		public boolean isCommercial() {
			return extra_data != null && extra_data.is_commercial != null
					&& extra_data.is_commercial.equals("true");
		}

		public boolean isDefault() {
			return extra_data != null && extra_data.is_default != null
					&& extra_data.is_default.equals("true");
		}

		public boolean isContainGeo(String geo) {
			return extra_data != null && extra_data.geo != null
					&& extra_data.geo.equals(geo);
		}

		public boolean isSIDAllNews() {
			return extra_data != null && extra_data.sid != null
					&& extra_data.sid.equals("archive");
		}

	}

	/**
	 * A titled group of feeds. Its extra_data flags mark it as right-bar, reporter, geo or
	 * customizable.
	 */
	public static class DataFeedGroup implements Serializable {

		private static final long serialVersionUID = 4153201686030054055L;

		@Data
		public String title;
		@DataList
		public ArrayList<DataFeed> feeds;

		@Data
		public Data_Extra extra_data;

		public boolean isHome() {
			// The group whose title equals GenreMyNews.NAME() is treated as home and is left out
			// of GetAllFeedsList.
			return this.title.equals(GenreMyNews.NAME());
		}

		@Override
		public boolean equals(Object o) {
			try {

				if (o instanceof DataFeedGroup) {
					DataFeedGroup group = (DataFeedGroup) o;
					return this.title.equals(group.title)
							&& (this.extra_data == group.extra_data || this.extra_data
									.equals(group.extra_data))
							&& this.feeds.equals(group.feeds);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.equals(o);
		}

		public boolean isRight() {
			return extra_data != null && extra_data.is_rightbar != null
					&& extra_data.is_rightbar.equals("true");
		}

		public boolean isYouRep() {
			return extra_data != null && extra_data.is_youreporter != null
					&& extra_data.is_youreporter.equals("true");
		}

		public boolean isCustomizable() {
			// A geo group counts as customizable whatever its is_customizable flag says.
			return isGeo()
					|| (extra_data != null
							&& extra_data.is_customizable != null && extra_data.is_customizable
								.equals("true"));
		}

		public boolean isGeo() {
			return extra_data != null && extra_data.is_geo != null
					&& extra_data.is_geo.equals("true");
		}

		public boolean isSIDMultimedia() {
			return extra_data != null && extra_data.sid != null
					&& extra_data.sid.equals("multimedia");
		}

		public boolean isSIDNews() {
			return extra_data != null && extra_data.sid != null
					&& extra_data.sid.equals("news");
		}

	}

	/**
	 * Get and Set are a pair. Get writes id, then extra_data, and Set reads element 0 back as id
	 * and element 1 as extra_data. Both pass the same second argument, 6, to Vova.Utils.
	 */
	public static class DataArticleCatigory implements Serializable,
			Vova.Utils.IStringable {

		private static final long serialVersionUID = 3568713457926108450L;

		@Data
		public String id;

		@Data
		public String extra_data;

		@Override
		public boolean equals(Object o) {
			try {

				if (o instanceof DataArticleCatigory) {
					DataArticleCatigory category = (DataArticleCatigory) o;
					return this.id.equals(category.id)
							&& (this.extra_data == category.extra_data || this.extra_data
									.equals(category.extra_data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.equals(o);
		}

		@Override
		public String Get() {
			ArrayList<String> arr = new ArrayList<String>();
			arr.add(id);
			arr.add(extra_data);
			return Vova.Utils.ToString(arr, 6);
		}

		@Override
		public void Set(String str) {
			ArrayList<String> arr = Vova.Utils.ToArray(str, 6);
			id = arr.get(0);
			extra_data = arr.get(1);
		}
	}

	/**
	 * Its banner_network and splashscreen strings drive isAdcamp(), isBannerOff() and IsSbrf().
	 */
	@Data
	public Data_Extra_HS extra_data;

	/**
	 * Built once by GetAllFeedsList and then reused. Being transient, it is not serialized, so a
	 * deserialized instance builds it again on first use.
	 */
	transient ArrayList<DataFeed> list_all_feeds;

	@DataList
	public ArrayList<Data_Banner> banners;

	/**
	 * Count taken from GetAllFeedsList on the first GetFeedsSize call and kept afterwards, so it
	 * stays in step with list_all_feeds.
	 */
	transient Integer size;

	@Data
	public DataSource sources;

	@DataList
	public ArrayList<DataFeedGroup> feed_groups;

	@Data
	public String datetime;

	/**
	 * Only groups flagged as reporter groups are searched, and feeds are matched by their derived
	 * id.
	 */
	public boolean IsYouReporterFeed(String feed_id) {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.isYouRep()) {
					for (DataFeed feed : group.feeds) {
						if (feed.getId().equals(feed_id)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public String feedurl() {
		return sources != null && sources.articles != null ? sources.articles
				: "";
	}

	/**
	 * Falls back to "10" only when there is no bottom banner. An existing bottom banner returns
	 * its hide_after even when that is null.
	 */
	public String banner_hide() {
		Data_Banner bottom = Banner.GetBottomBanner();
		return bottom != null ? bottom.hide_after : "10";
	}

	/**
	 * Only the exact string "true" turns the banner on; null from a bottom banner counts as off.
	 */
	public boolean is_banner_on() {
		boolean result = "true".equals(banner_on());
		// Logs every check, tagged "banner_job" like the banner selector logs.
		ThreadTransanction.BAssert.log("banner_job is_banner_on() " + result);
		return result;
	}

	public String banner_on() {
		Data_Banner bottom = Banner.GetBottomBanner();
		// The fallback is the string "false", so is_banner_on() sees either this string or the
		// banner's own is_enabled value.
		return bottom != null ? bottom.is_enabled : "false";
	}

	public String banner_click_url() {
		Data_Banner bottom = Banner.GetBottomBanner();
		return bottom != null ? bottom.click_uri : "";
	}

	public String banner_slot_url() {
		Data_Banner bottom = Banner.GetBottomBanner();
		return bottom != null ? bottom.slot_uri : "";
	}

	/**
	 * Fixed id, and setId ignores its argument, so every instance of this class has the id
	 * "setting".
	 */
	@Override
	public String getId() {
		return "setting";
	}

	@Override
	public void setId(String id) {
	}

	/**
	 * Returns the first feed, in group order, whose derived id equals the argument; feeds later in
	 * the scan with the same id are never returned.
	 */
	public DataFeed GetFeed(String id) {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				for (DataFeed feed : group.feeds) {
					if (feed.getId().equals(id)) {
						return feed;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Stops at the first right-bar group, even when that group has no feeds. In that case the
	 * result is null, whatever later right-bar groups hold.
	 */
	public DataFeed GetRight() {
		DataFeed result = null;
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.isRight()) {
					if (group.feeds != null && group.feeds.size() > 0) {
						result = group.feeds.get(0);
					}
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Scans every group and returns the first feed flagged default; null when none is flagged.
	 */
	public DataFeed GetDefault() {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.feeds != null) {
					for (DataFeed feed : group.feeds) {
						if (feed.isDefault()) {
							return feed;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first commercial feed that shares any category id with the article. The labelled
	 * break leaves all four loops at the first hit, so group order decides between candidates.
	 */
	public DataFeed GetCommercialFeed(DataArticle dataarticle) {
		DataFeed result = null;
		if (feed_groups != null) {
			loop: for (DataFeedGroup group : feed_groups) {
				if (group.feeds != null) {
					for (DataFeed feed : group.feeds) {
						if (feed.isCommercial() && feed.article_categories != null) {
							for (DataArticleCatigory category : feed.article_categories) {
								for (String id : dataarticle.categories) {
									if (category.id.equals(id)) {
										result = feed;
										break loop;
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Never returns null. The settings genre gets a synthetic feed titled "Настройки". Any
	 * exception, or a genre id with no matching feed, leaves the result null, and a placeholder
	 * titled "NULL" is returned instead.
	 */
	public DataFeed GetCurrentFeed() {
		DataFeed result = null;
		try {
			if (Vova.GenresData.GetCurrentGenre().GetName()
					.equals(GenreSettings.NAME)) {
				result = new DataFeed() {
					{
						title = "Настройки";
					}
				};
				return result;
			}
			result = GetFeed(Vova.GenresData.GetCurrentGenre().GetId());
		} catch (Exception e) {
		}
		if (result == null) {
			result = new DataFeed() {
				{
					title = "NULL";
				}
			};
		}
		return result;
	}

	/**
	 * Also never returns null. If the current feed belongs to no group, or an exception occurs, a
	 * group placeholder titled "NULL" is returned.
	 */
	public DataFeedGroup GetCurrentFeedGroup() {
		DataFeedGroup result = null;
		try {
			result = GetFeedGroup(GetCurrentFeed());
		} catch (Exception e) {
		}
		if (result == null) {
			result = new DataFeedGroup() {
				{
					title = "NULL";
				}
			};
		}
		return result;
	}

	/**
	 * Matches feeds by derived id rather than by equals, so a copy with the same categories finds
	 * the same group.
	 */
	public DataFeedGroup GetFeedGroup(DataFeed feed) {
		if (feed == null) {
			return null;
		}
		DataFeedGroup result = null;
		if (feed_groups != null) {
			loop: for (DataFeedGroup group : feed_groups) {
				for (DataFeed feedtemp : group.feeds) {
					if (feedtemp.getId().equals(feed.getId())) {
						result = group;
						break loop;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Cached after the first call, so the count does not change even if feed_groups is edited
	 * later.
	 */
	public int GetFeedsSize() {
		if (size == null) {
			size = GetAllFeedsList().size();
		}
		return size;
	}

	/**
	 * Skips the home group, feeds that HandshakeUtil.IsRight accepts, and external feeds. For
	 * example, a group of five feeds with one external feed adds four.
	 */
	public ArrayList<DataFeed> GetAllFeedsList() {
		if (list_all_feeds == null) {
			list_all_feeds = new ArrayList<DataFeed>();
			if (feed_groups != null) {
				for (DataFeedGroup group : feed_groups) {
					if (group.feeds != null && !group.isHome()) {
						for (DataFeed feed : group.feeds) {
							if (!HandshakeUtil.IsRight(feed)
									&& !feed.isExternal()) {
								list_all_feeds.add(feed);
							}
						}
					}
				}
			}
		}
		return list_all_feeds;
	}

	/**
	 * Only geo groups are searched, and the first feed whose geo string equals the argument wins.
	 */
	public DataFeed GetGeoFeed(String geo) {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.isGeo() && group.feeds != null) {
					for (DataFeed feed : group.feeds) {
						if (feed.isContainGeo(geo)) {
							return feed;
						}
					}
				}
			}
		}
		return null;
	}

	public boolean IsContainGeo() {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.isGeo()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isAdcamp() {
		return extra_data!=null && extra_data.banner_network!=null &&extra_data.banner_network.equals("adcamp");
	}
	
	public boolean isBannerOff() {
		return extra_data!=null && extra_data.banner_network!=null &&extra_data.banner_network.equals("off");
	}
	
	/**
	 * First banner, in list order, with placement "fullscreen" and the adcamp network. Each banner
	 * checked writes a log line.
	 */
	public Data_Banner getAdcampPlaceStartBanner() {
		if (banners != null) {
			for (Data_Banner b : banners) {
				if (b.isAdcampFullscreen()) {
					return b;
				}
			}
		}
		return null;
	}
	
	/**
	 * First adcamp banner with placement "bottom_article".
	 */
	public Data_Banner getAdcampPlaceSmallBanner() {
		if (banners != null) {
			for (Data_Banner b : banners) {
				if (b.isAdcampBottomArticle()) {
					return b;
				}
			}
		}
		return null;
	}	
	
	/**
	 * First adcamp banner with placement "bottom_feed".
	 */
	public Data_Banner getAdcampPlaceSmallMainBanner() {
		if (banners != null) {
			for (Data_Banner b : banners) {
				if (b.isAdcampBottomFeed()) {
					return b;
				}
			}
		}
		return null;
	}	

	public boolean IsContainCustomizable() {
		if (feed_groups != null) {
			for (DataFeedGroup group : feed_groups) {
				if (group.isCustomizable()) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean IsSbrf() {
		return extra_data!=null && extra_data.splashscreen!=null &&extra_data.splashscreen.equals(Data_Extra_HS.sbrf2013);
	}	

	public void removeGeo() {

		// Matching groups are collected first and removed afterwards, because removing from
		// feed_groups inside its own for-each loop would throw ConcurrentModificationException.
		ArrayList<DataFeedGroup> list_remove = new ArrayList<DataFeedGroup>();

		if (feed_groups != null) {

			for (DataFeedGroup group : feed_groups) {
				if (group.isGeo()) {
					list_remove.add(group);
				}
			}

			for (DataFeedGroup group : list_remove) {
				// remove(Object) finds its target through DataFeedGroup.equals, which compares
				// title, extra_data and feeds.
				feed_groups.remove(group);
			}

		}
	}

}
