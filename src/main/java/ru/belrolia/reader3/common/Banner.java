package ru.belrolia.reader3.common;

import java.util.HashMap;

import dordanex.AbstractGenre;
import dordanex.HttpLoader;
import dordanex.Vova;

import ru.belrolia.reader3.data.DataBanner;
import ru.belrolia.reader3.data.DataFetchedBanner;
import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.SettingHelper;

/**
 * Own (adriver) banners of the current handshake: picks them by placement, fetches them
 * synchronously, keeps the fetched bodies for the next start and caps the full-screen banner.
 */
public class Banner {

	/** Adriver event counter. */
	public static final String EVENT_URL = "http://ad.adriver.ru/cgi-bin/event.cgi?";

	public static void init() {
		SettingHelper.AddName(S.SETTING_BANNER_FETCH, "BANNER_FETCH");
		SettingHelper.AddName(S.SETTING_FULLBAN_LAST, "FULLBAN_LAST");
		SettingHelper.AddName(S.SETTING_FULLBAN_COUNT, "FULLBAN_COUNT");
	}

	public static DataHandshake.Data_Banner GetFullscreenBanner() {
		return Get("fullscreen", true);
	}

	public static DataHandshake.Data_Banner GetSplashscreenBanner() {
		return Get("splashscreen", true);
	}

	/**
	 * Enabled or not: the handshake reads is_enabled of the bottom banner itself.
	 */
	public static DataHandshake.Data_Banner GetBottomBanner() {
		return Get("bottom", false);
	}

	/**
	 * The splash art (ui_splash_sb_*) belongs to the handshake's "sbrf-2013" splashscreen.
	 */
	public static boolean IsSplash() {
		return HandshakeUtil.Current().IsSbrf();
	}

	/**
	 * A non-adcamp banner of the placement. One listing feeds in extra_data.feed_id serves only
	 * those feeds and wins there; one without feed_id serves the others.
	 */
	private static DataHandshake.Data_Banner Get(final String aPlacement, final boolean aEnabledOnly) {
		final DataHandshake handshake = HandshakeUtil.Current();
		DataHandshake.Data_Banner result = null;
		if (handshake != null && handshake.banners != null) {
			final AbstractGenre<?> genre = Vova.GenresData.GetCurrentGenre();
			for (final DataHandshake.Data_Banner b : handshake.banners) {
				if (aPlacement.equals(b.placement) && !b.isAdcamp() && (!aEnabledOnly || b.isEnabled())) {
					if (b.extra_data == null || b.extra_data.feed_id == null) {
						if (result == null) {
							result = b;
						}
					} else if (genre != null && b.extra_data.feed_id.contains(genre.GetId())) {
						return b;
					}
				}
			}
		}
		return result;
	}

	/**
	 * The same requests as LoaderBanner.Refresh for the given slot. The body is kept for the slot.
	 * Returns null on any failure.
	 */
	public static DataBanner DownloadSync(final DataHandshake.Data_Banner aData) {
		DataBanner result = null;
		try {
			final HashMap<String, String> map = HttpLoader.GetMap(String.format("%s&rnd=%d", aData.slot_uri, Math.round(Math.random() * 100000)));
			final String event = EVENT_URL + "ntype=" + map.get("ar_ntype") + "&bid=" + map.get("ar_bid") + "&sid=" + map.get("ar_sid")
					+ "&bt=" + map.get("ar_bt") + "&adid=" + map.get("ar_adid") + "&netid=" + map.get("ar_netid")
					+ "&rnd=" + map.get("ar_rnd") + "&sliceid=" + map.get("ar_sliceid");
			HttpLoader.GetBytes(event);

			final String path = map.get("ar_comppath") + map.get("ar_name");
			final DataFetchedBanner fetched = new DataFetchedBanner();
			fetched.bodyData = new String(HttpLoader.GetBytes(path));
			fetched.aImgBaseUrl = map.get("ar_zero_comppath");
			S.BANNER_FETCH.Get().put(aData.getKey(), fetched);
			S.BANNER_FETCH.Save();

			result = new DataBanner(fetched.bodyData, DataBanner.ADRIVER, path, fetched.aImgBaseUrl, event, aData.click_uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The banner last fetched for the slot, if its pictures are all in the image cache; else null.
	 */
	public static DataBanner GetBannerFromCashe(final DataHandshake.Data_Banner aData) {
		final DataFetchedBanner fetched = S.BANNER_FETCH.Get().get(aData.getKey());
		DataBanner result = null;
		if (fetched != null && DataBanner.isDataFetchCached(fetched)) {
			try {
				result = new DataBanner(fetched.bodyData, DataBanner.ADRIVER, null, fetched.aImgBaseUrl, null, aData.click_uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Per slot, a full-screen banner is shown at most getFullscreenCount() times and no sooner than
	 * getFullscreenPeriod() after its last show. A fetched banner (it has a show url) that passes is
	 * about to be shown and is counted; a copy rebuilt from the cache is only checked.
	 */
	public static boolean IsFullbannerValid(final DataBanner aBanner, final DataHandshake.Data_Banner aData) {
		final String key = aData.getKey();
		final Long last = S.FULLBAN_LAST.Get().get(key);
		final Integer count = S.FULLBAN_COUNT.Get().get(key);
		final long now = System.currentTimeMillis();
		final boolean valid = (last == null || now - last >= aBanner.getFullscreenPeriod())
				&& (count == null || count < aBanner.getFullscreenCount());
		if (valid && aBanner.mBannerShowUrl != null) {
			S.FULLBAN_LAST.Get().put(key, now);
			S.FULLBAN_LAST.Save();
			S.FULLBAN_COUNT.Get().put(key, count == null ? 1 : count + 1);
			S.FULLBAN_COUNT.Save();
		}
		return valid;
	}
}
