/*
 * Checks CustomFeed's paging and its update timing against a local stub server. Before each test,
 * setUp points the feed URL at the server, caps a page at four items and clears the cached feeds.
 * Each test then starts an update and polls with await until the update finishes. The first test
 * pages through a ten-article category and then checks that a fresh Update starts over with one
 * page. The second test checks the five-minute window after which a feed is due again.
 */
package ru.ixviria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ixviria.main.ReaderApplication;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class CustomFeedTest {

	/** Category 1 of stubs/data/news.json has 10 articles. */
	static final Integer FEED = 1;
	/**
	 * Started anew for each test, so setUp rebuilds CustomFeed.URL from the new base URL every
	 * time.
	 */
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		CustomFeed.URL = server.baseUrl() + "/feed/items.json";
		CustomFeed.LIMIT = 4;
		// FEEDS is static, so without this the previous test's items and update time would carry
		// over.
		CustomFeed.FEEDS.Clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper on each round so
	 * results posted back to it get delivered. The assertion fails the test if the feed is still
	 * updating after that.
	 */
	void await() throws InterruptedException {
		for (int i = 0; i < 500 && CustomFeed.IsUpdating(FEED); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(CustomFeed.IsUpdating(FEED));
	}

	@Test
	public void updateLoadsFirstPageAndUpdateDownAppendsTheNextUntilNoMore() throws Exception {
		CustomFeed.Update(FEED);
		assertTrue(CustomFeed.IsUpdating(FEED));
		await();
		assertEquals(4, CustomFeed.Get(FEED).items.size());
		assertTrue(CustomFeed.IsHasMoreItems(FEED));

		// With LIMIT 4 and ten articles the pages hold 4, 4 and 2 items, so two UpdateDown calls
		// reach all ten, and the short last page leaves IsHasMoreItems false.
		CustomFeed.UpdateDown(FEED);
		await();
		CustomFeed.UpdateDown(FEED);
		await();
		HashSet<String> ids = new HashSet<String>();
		for (CustomFeed.DataCustomItem item : CustomFeed.Get(FEED).items)
			ids.add(item.id);
		assertEquals(10, ids.size());
		assertFalse(CustomFeed.IsHasMoreItems(FEED));

		// A plain Update replaces the list with the first page again rather than adding to it.
		CustomFeed.Update(FEED);
		await();
		assertEquals(4, CustomFeed.Get(FEED).items.size());
		assertTrue(CustomFeed.Get(FEED).items.get(0).image.startsWith(server.baseUrl() + "/img/"));
	}

	@Test
	public void feedIsDueForUpdateFiveMinutesAfterTheLastOne() throws Exception {
		assertTrue(CustomFeed.Is5MinutsLeft(FEED));
		CustomFeed.Update(FEED);
		await();
		assertFalse(CustomFeed.Is5MinutsLeft(FEED));
		// Rewinding updated by 4 and then 6 minutes puts it on either side of the five-minute
		// threshold.
		CustomFeed.Get(FEED).updated = System.currentTimeMillis() - 4 * 60 * 1000L;
		assertFalse(CustomFeed.Is5MinutsLeft(FEED));
		CustomFeed.Get(FEED).updated = System.currentTimeMillis() - 6 * 60 * 1000L;
		assertTrue(CustomFeed.Is5MinutsLeft(FEED));
	}
}
