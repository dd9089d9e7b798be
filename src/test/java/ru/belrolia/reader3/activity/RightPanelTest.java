/*
 * Checks the main screen's right panel, which is built from the handshake's right-bar group. The
 * bar's button turns the pager to the panel, and the test then checks the panel's first articles.
 * A new article is added on the stub server and a pull brings it to the top through a gethead
 * request. Scrolling to the end appends older articles through a gettail request. A tap opens the
 * article. event() confirms that each step logged its Flurry event for the "Лента новостей" feed.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.flurry.android.FlurryAgent;

import dordanex.ActivityContent;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.ui.UiItemArticleRight;
import stubserver.StubServer;
import ua.com.belrolia.R;

/**
 * The handshake's right-bar group ("Лента"): its button turns the main screen to the panel with that feed's articles; a
 * pull brings the feed's new articles on top, its end loads older ones, a tap opens the article; each with its event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RightPanelTest {

	@Test
	public void theRightPanelShowsRefreshesLoadsMoreAndOpensTheRightFeed() throws Exception {
		StubServer server = AppRun.server();
		ActivityMain main = (ActivityMain) AppRun.follow(AppRun.launch(), 20000);
		// The main list has loaded once this headline appears, so the handshake and the right bar
		// are ready.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000));
		View button = main.findViewById(R.id.image_mainback_right);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Pager page 2 holds the right panel.
		assertEquals(2, (int) main.ui_pager.getSelectedPage());

		ListView list = main.pull_right.getListView();
		// More than one child means real rows have replaced any placeholder.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 1, 20000));
		AppRun.shot(main, "right_panel");
		assertTrue(list.getChildAt(0) instanceof UiItemArticleRight);
		// the feed's categories 2-7: newest first, with an article the main list ("Главное") does not have
		assertEquals("Парламент принял закон об электронной подписи", ((DataArticle) list.getItemAtPosition(0)).title);
		// The whole adapter is searched, not just the visible rows.
		boolean found = false;
		for (int i = 0; i < list.getCount(); i++)
			found |= list.getItemAtPosition(i) instanceof DataArticle
					&& "Мэры городов обсудили бюджет на следующий год".equals(((DataArticle) list.getItemAtPosition(i)).title);
		assertTrue(found);
		assertTrue(event("FeedOpen"));

		// Adds an article with id 2101 in category "2", one of the feed's categories, so the next
		// refresh should list it first.
		server.addArticle("2101", 0, "Депутаты обсудили новый законопроект", "2");
		AppRun.pull(main, main.pull_right);
		assertTrue(AppRun.waitFor(() -> list.getCount() > 1 && "Депутаты обсудили новый законопроект".equals(((DataArticle) list.getItemAtPosition(0)).title), 20000));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("mode=gethead")));
		assertTrue(event("FeedUpdate"));

		// The count is captured before scrolling, so the wait below sees only growth caused by
		// loading more.
		int count = list.getCount();
		list.setSelection(count - 1);
		assertTrue(AppRun.waitFor(() -> list.getCount() > count, 20000));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("mode=gettail")));
		assertTrue(event("FeedLoadMore"));

		// The panel is scrolled back to the top so that child 0 is the newly pulled article.
		list.setSelection(0);
		AppRun.idle(100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityContent content = (ActivityContent) AppRun.follow(main, 10000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(content).contains("Депутаты обсудили новый законопроект"), 10000));
	}

	static boolean event(String name) {
		// An event matches only when both its name and its "Feed" parameter agree, so events from
		// other feeds are not counted.
		return FlurryAgent.EVENTS.stream().anyMatch(e -> e.getKey().equals(name) && "Лента новостей".equals(e.getValue().get("Feed")));
	}
}
