package ru.ixviria.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import dordanex.ThreadTransanction;
import ru.ixviria.main.SettingHelper;
import ru.ixviria.main.XMLExtension;

/**
 * Items of each feed, read as JSON from URL?feed={id}&limit={LIMIT}&offset={items held}
 * ({"has_more_items":"true|false","items":[{"id","title","description","image","link","pub_date"}..]}).
 * Update reloads the first page, UpdateDown appends the next one; each ends with its event, the
 * feed id as parameter. Feeds are kept in one setting, favourites in FAVORITES.
 */
public class CustomFeed {

	/** Set by the host, as may be the page size. */
	public static String URL;
	public static int LIMIT = 20;

	/** The favourites setting; its id is also the event of their change. */
	public static Integer SETTING_FAVORITES = 1561096;
	public static Integer EVENT_FEED_UPDATED = 1561097;
	public static Integer EVENT_FEED_UPDATE_ERROR = 1561098;
	public static Integer EVENT_FEED_DOWNUPDATED = 1561099;
	public static Integer EVENT_FEED_DOWNUPDATE_ERROR = 1561100;

	public static class DataCustomItem implements Serializable {
		@XMLExtension.Data
		public String id;
		@XMLExtension.Data
		public String title;
		@XMLExtension.Data
		public String description;
		@XMLExtension.Data
		public String image;
		@XMLExtension.Data
		public String link;
		@XMLExtension.Data
		public String pub_date;
	}

	/** A fetched page, or a kept feed with the time of its last Update. */
	public static class DataFeed implements Serializable {
		@XMLExtension.DataList
		public ArrayList<DataCustomItem> items = new ArrayList<DataCustomItem>();
		@XMLExtension.Data
		public String has_more_items;
		public long updated;
	}

	static SettingHelper.SettingSingle<HashMap<Integer, DataFeed>> FEEDS = new SettingHelper.SettingSingle<HashMap<Integer, DataFeed>>(1561101, new HashMap<Integer, DataFeed>());
	public static SettingHelper.SettingSingle<ArrayList<DataCustomItem>> FAVORITES = new SettingHelper.SettingSingle<ArrayList<DataCustomItem>>(SETTING_FAVORITES, new ArrayList<DataCustomItem>());
	static HashSet<Integer> updating = new HashSet<Integer>();

	static DataFeed Get(Integer feed_id) {
		DataFeed feed = FEEDS.Get().get(feed_id);
		return feed != null ? feed : new DataFeed();
	}

	public static boolean IsUpdating(Integer feed_id) {
		return updating.contains(feed_id);
	}

	/** Never updated, or last updated over five minutes ago. */
	public static boolean Is5MinutsLeft(Integer feed_id) {
		return System.currentTimeMillis() - Get(feed_id).updated > 5 * 60 * 1000L;
	}

	public static boolean IsHasMoreItems(Integer feed_id) {
		return "true".equals(Get(feed_id).has_more_items);
	}

	public static void Update(Integer feed_id) {
		Load(feed_id, true);
	}

	public static void UpdateDown(Integer feed_id) {
		Load(feed_id, false);
	}

	/** Dropped while the feed is loading. A reply without has_more_items is an error. */
	static void Load(final Integer feed_id, final boolean is_top) {
		if (!updating.add(feed_id))
			return;
		final String url = URL + "?feed=" + feed_id + "&limit=" + LIMIT + "&offset=" + (is_top ? 0 : Get(feed_id).items.size());
		ThreadTransanction.execute_http("feed " + url, new ThreadTransanction.ThreadRunnable<DataFeed>() {
			@Override
			public DataFeed run() {
				DataFeed page = new DataFeed();
				return XMLExtension.VovaJSONparser.Parse(page, url) && page.has_more_items != null ? page : null;
			}

			@Override
			public void result(ThreadTransanction.ThreadStatus aStatus, DataFeed page) {
				updating.remove(feed_id);
				if (page == null) {
					SettingHelper.Event(is_top ? EVENT_FEED_UPDATE_ERROR : EVENT_FEED_DOWNUPDATE_ERROR, feed_id);
					return;
				}
				DataFeed feed = Get(feed_id);
				if (is_top) {
					feed.items.clear();
					feed.updated = System.currentTimeMillis();
				}
				feed.items.addAll(page.items);
				feed.has_more_items = page.has_more_items;
				FEEDS.Get().put(feed_id, feed);
				FEEDS.Save();
				SettingHelper.Event(is_top ? EVENT_FEED_UPDATED : EVENT_FEED_DOWNUPDATED, feed_id);
			}
		});
	}
}
