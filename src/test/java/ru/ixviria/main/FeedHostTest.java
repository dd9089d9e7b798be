/*
 * Drives the feed views end to end under Robolectric against a stub server. A test parser supplies
 * layout and category ids and records the clicked item, and a test updater fetches a fixed
 * three-item page. The single test loads the staggered feed, scrolls to its end, drags the list
 * down, which must leave only the first page, and taps the first row. It then shows the preset
 * view and both favourites views, and finally runs the updater and waits for its event. The
 * statics set at the start are read by every view the test builds, so they are assigned first.
 */
package ru.ixviria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.AppRun;
import ru.ixviria.common.Starter;
import ru.ixviria.feed.*;
import ru.ixviria.ui.Const;
import ru.ixviria.ui.UiListView;
import stubserver.StubServer;

/**
 * A host of the feeds (issue 13): its view parser, an activity showing the category, preset and favourites feeds, and an
 * updater of its own (VovaUpdater's hooks are package-private, so a host's updater sits in ru.ixviria.main).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class FeedHostTest {

	/**
	 * Set by Parser.onClick, so the test can later put this exact item into favourites.
	 */
	CustomFeed.DataCustomItem clicked;
	/**
	 * Event ids delivered through SettingHelper's binder; the last step waits for the updater's
	 * update event to appear here.
	 */
	final List<Integer> events = new ArrayList<Integer>();

	class Parser implements ConstFeed.ViewParser {
		public int getLayoutFeed() { return R.layout.ui_feed; }
		public int getIDListView() { return R.id.list_feed; }
		public int getIDFeedEmpty() { return R.id.text_feed_empty; }
		public Integer getCurrentCategory() { return 1; }
		public Integer getCurrentCategorySetting() { return 7720001; }
		/**
		 * Does nothing, so a failed load shows up only as a timeout in until.
		 */
		public void onErrorUpdating() {}

		/**
		 * Records the item before opening its link, so both the item's title and the started
		 * activity's data can be asserted.
		 */
		public void onClick(Context ctx, CustomFeed.DataCustomItem item) {
			clicked = item;
			Starter.OpenWeb(ctx, item.link);
		}
	}

	static class FeedUpdater extends VovaUpdater<CustomFeed.DataFeed> {
		/**
		 * Requests feed 5 with limit 3, which is why the updater is expected to hold exactly three
		 * items.
		 */
		String getUrl() { return CustomFeed.URL + "?feed=5&limit=3"; }
		Integer getSetting() { return 7720002; }
		CustomFeed.DataFeed newObj() { return new CustomFeed.DataFeed(); }
	}

	/** Lets the looper's clock run on (the feeds wait a second before they update). */
	static boolean until(Callable<Boolean> done) throws Exception {
		// Each poll advances the main looper's clock by 100 ms for up to 15 s in all, so delayed
		// posts fire. The test's own waiting does not move that clock.
		return AppRun.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.call();
		}, 15000);
	}

	static void touch(View v, int action, int x, int y) {
		// Builds a single-pointer event at (x, y) with zero times and meta state and sends it
		// through the view's normal dispatch.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void feedsLoadRefreshPageOpenAndKeepFavourites() throws Exception {
		StubServer server = StubServer.start(0);
		ConstFeed.VIEW_PARSER = new Parser();
		CustomFeed.URL = server.baseUrl() + "/feed/items.json";
		CustomFeed.LIMIT = 6;
		Const.COLORS_DRAWER = new Integer[] { 0xff2196f3, 0xffff9800 };
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Waits up to 5 s for VovaMetrics.d75 to be set before any feed view is created.
		assertTrue(AppRun.waitFor(() -> VovaMetrics.d75 != null, 5000));
		String first = "Парламент принял закон об электронной подписи", last = "Биржевые индексы обновили максимум";

		UiFeedStaggered feed = new UiFeedStaggered(activity, null);
		activity.setContentView(feed);
		UiListView list = feed.listView;
		assertTrue(until(() -> AppRun.texts(activity).contains(first)));
		// Each round selects the last row so the list asks for more, and this repeats until the
		// last article's title is on screen.
		assertTrue(until(() -> {
			list.setSelection(list.getCount() - 1);
			return AppRun.texts(activity).contains(last);
		}));

		// The count with every page loaded; after the drag only the first page of LIMIT 6 should
		// remain, so the count must drop.
		int all = list.getCount();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A down at y=50, moves in 10-pixel steps from 60 to 390, and an up at 400 make one
		// downward drag of 350 pixels from the top of the list.
		touch(list, MotionEvent.ACTION_DOWN, 50, 50);
		for (int y = 60; y < 400; y += 10)
			touch(list, MotionEvent.ACTION_MOVE, 50, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(list, MotionEvent.ACTION_UP, 50, 400);
		assertTrue(until(() -> list.getCount() < all));

		View row = list.getChildAt(0);
		// The tap lands a quarter of the way across the first row at its vertical middle. The
		// one-second idle lets the click and the activity start run.
		touch(list, MotionEvent.ACTION_DOWN, row.getWidth() / 4, row.getTop() + row.getHeight() / 2);
		touch(list, MotionEvent.ACTION_UP, row.getWidth() / 4, row.getTop() + row.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(first, clicked.title);
		assertEquals(clicked.link, shadowOf(activity).getNextStartedActivity().getDataString());

		UiFeedStaggeredPreset preset = new UiFeedStaggeredPreset(activity);
		preset.Set(2);
		activity.setContentView(preset);
		assertTrue(until(() -> AppRun.texts(activity).contains("Мэры городов обсудили бюджет на следующий год")));

		// Favourites start empty, so the only text is the empty-state message. Saving the clicked
		// item must make both favourites views show its title and nothing else.
		activity.setContentView(new UiFeedStaggeredFavorites(activity));
		assertEquals(List.of("Здесь пока ничего нет"), AppRun.texts(activity));
		CustomFeed.FAVORITES.Get().add(clicked);
		CustomFeed.FAVORITES.Save();
		assertTrue(until(() -> AppRun.texts(activity).equals(List.of(first))));
		activity.setContentView(new UiFeedFavorites(activity));
		assertTrue(until(() -> AppRun.texts(activity).equals(List.of(first))));

		FeedUpdater updater = new FeedUpdater();
		// This binder collects every event id, which lets the test detect when the updater has
		// finished.
		SettingHelper.Bind((event, param) -> events.add(event));
		updater.Update();
		assertTrue(until(() -> events.contains(updater.EVENT_UPDATE)));
		assertEquals(3, updater.Get().items.size());
	}
}
