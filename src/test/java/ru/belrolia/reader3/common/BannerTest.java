/*
 * Unit tests of the fullscreen banner limits and of banner parsing. Each test starts from cleared
 * last-show times and show counts, and from a fullscreen slot. Banners get a 60 s period and a
 * limit of 2 shows. lastShownSecondsAgo moves the slot's last show into the past so the period can
 * be tested without waiting. Two more tests read banner fields from element text and fetch a
 * missing picture from the stub server.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dordanex.HttpLoader;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataBanner;
import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.ReaderApplication;

/**
 * Runs with ReaderApplication as the Robolectric application, without starting an activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class BannerTest {

	DataHandshake.Data_Banner slot;

	@Before
	public void setUp() {
		S.FULLBAN_LAST.Clear();
		S.FULLBAN_COUNT.Clear();
		slot = new DataHandshake.Data_Banner();
		slot.placement = "fullscreen";
		slot.slot_uri = "http://127.0.0.1/slot?s=1";
	}

	/**
	 * The period and count are given as strings, as the banner fields hold them; a null show URL
	 * stands for a banner taken from cache.
	 */
	static DataBanner banner(String aShowUrl) {
		DataBanner b = new DataBanner();
		b.mBannerShowUrl = aShowUrl;
		b.mFullscreenPeriod = "60";
		b.mFullscreenCount = "2";
		return b;
	}

	void lastShownSecondsAgo(long aSeconds) {
		// Entries in FULLBAN_LAST are keyed by the slot's key and hold epoch milliseconds.
		S.FULLBAN_LAST.Get().put(slot.getKey(), System.currentTimeMillis() - aSeconds * 1000);
	}

	@Test
	public void fullscreenBannerWaitsItsPeriodAfterAShow() {
		DataBanner fetched = banner("http://127.0.0.1/b/full.xml");
		assertTrue(Banner.IsFullbannerValid(fetched, slot));
		// The first valid check records a show, so a second check at once falls inside the 60 s
		// period.
		assertFalse(Banner.IsFullbannerValid(fetched, slot));
		lastShownSecondsAgo(59);
		// 59 s ago is still inside the period; 61 s ago is past it.
		assertFalse(Banner.IsFullbannerValid(fetched, slot));
		lastShownSecondsAgo(61);
		assertTrue(Banner.IsFullbannerValid(fetched, slot));
	}

	@Test
	public void fullscreenBannerStopsAfterItsCountAndCachedChecksDoNotCount() {
		DataBanner fetched = banner("http://127.0.0.1/b/full.xml");
		DataBanner cached = banner(null);
		assertTrue(Banner.IsFullbannerValid(cached, slot));
		assertTrue(Banner.IsFullbannerValid(cached, slot));
		// This still passes after two cached checks, so cached checks record neither a show time
		// nor a count.
		assertTrue(Banner.IsFullbannerValid(fetched, slot));
		lastShownSecondsAgo(61);
		assertTrue(Banner.IsFullbannerValid(fetched, slot));
		lastShownSecondsAgo(61);
		// Two fetched shows reached the count of 2, so even a cached banner is refused once the
		// period has passed.
		assertFalse(Banner.IsFullbannerValid(cached, slot));
		assertFalse(Banner.IsFullbannerValid(fetched, slot));
	}

	@Test
	public void bannerValuesGivenAsElementTextAreRead() throws Exception {
		// The values sit in child elements rather than attributes; "1" reads as true for is_stub.
		DataBanner b = new DataBanner("<banner><is_stub>1</is_stub><event_id>top_show</event_id></banner>", DataBanner.DEFAULT, null, null, null, null);
		assertTrue(b.mIs_stub);
		assertEquals("top_show", b.mSplashBannerEvent);
	}

	@Test
	public void aMissingPictureGivesNoBytes() throws Exception {
		// The stub server has nothing at this path, and GetBytes returns null for it.
		assertNull(HttpLoader.GetBytes(AppRun.server().baseUrl() + "/nothing/here.png"));
	}
}
