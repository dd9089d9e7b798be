/*
 * Adds 30 articles to the stub server's section 5, opens a section from the menu and checks
 * paging. The first load shows 15 rows. Each selection of the last row fetches 10 older ones by a
 * tail request, up to 35. A final selection must fetch nothing and show no load-more text, since
 * the server has no more.
 */
package dordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import stubserver.StubServer;
import ua.com.belrolia.R;

/** Load more: the footer, and then reaching the list's end, append older articles until the server has no more. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {

	@Test
	public void theFooterAndTheListEndAppendOlderArticlesUntilThereAreNoMore() throws Exception {
		StubServer server = AppRun.server();
		for (int i = 0; i < 30; i++)
			server.addArticle("50" + (10 + i), 400 + i * 60, "Обзор спортивного дня №" + i, "5");
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"), 20000);
		AppRun.click(main, main.findViewById(R.id.image_mainback));
		AppRun.click(main, "СПОРТ");
		PullToRefresh list = (PullToRefresh) main.findViewById(R.id.listView_main);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 15, 20000));
		ListView rows = list.getListView();
		// Selecting the last row brings the list's end into view, which is what asks for the next
		// page.
		rows.setSelection(rows.getCount() - 1);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 25, 20000));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("mode=gettail")));

		rows.setSelection(rows.getCount() - 1);
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 35, 20000));
		// Item 34 is not one of the articles added here, so the tail reached the server's own
		// older ones.
		assertEquals("Лыжники открыли сезон", ((DataArticle) list.getAdapter().getItem(34)).title);
		rows.setSelection(rows.getCount() - 1);
		// A request that never comes cannot be awaited, so the test waits a fixed second before
		// checking that nothing changed.
		AppRun.idle(1000);
		assertFalse(AppRun.texts(main).contains(main.getString(R.string.updated_loadmore)));
		assertEquals(35, list.getAdapter().getCount());
	}
}
