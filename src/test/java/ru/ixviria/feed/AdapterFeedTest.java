package ru.ixviria.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ixviria.main.ReaderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class AdapterFeedTest {

	@Test
	public void adaptersOverAnEmptyFeedHaveNoItems() {
		CustomFeed.FEEDS.Clear();
		CustomFeed.FAVORITES.Save(new ArrayList<CustomFeed.DataCustomItem>());
		AdapterFeedCustom feed = new AdapterFeedCustom(77);
		assertEquals(0, feed.getCount());
		assertTrue(feed.isNullAdapter());
		assertEquals(0, new AdapterFeedFavorites().getCount());
	}
}
