/*
 * Opens "МОИ НОВОСТИ" from the side menu and checks the list it builds. There are seven sections,
 * each a heading row followed by three articles. The first article is shown right after its
 * upper-case heading, and the server was asked for category 7 with a limit of 3.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import stubserver.StubServer;
import ua.com.belrolia.R;

/** My news: the home entry lists the sections chosen in settings, each under its heading, with the set number of articles. */
@RunWith(RobolectricTestRunner.class)
public class MyNewsTest {

	@Test
	public void myNewsShowsEachChosenSectionUnderItsHeadingWithTheSetNumberOfArticles() throws Exception {
		StubServer server = AppRun.server();
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		// Waiting for a home article lets the first load finish before the menu is used.
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"), 20000);
		AppRun.click(main, main.findViewById(R.id.image_mainback));
		AppRun.click(main, "МОИ НОВОСТИ");
		PullToRefresh list = (PullToRefresh) main.findViewById(R.id.listView_main);
		// 7 sections × (1 heading + 3 articles) = 28 rows.
		assertTrue(AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 28, 20000));
		assertEquals("МОИ НОВОСТИ", ((TextView) main.findViewById(R.id.text_mainname)).getText().toString());
		BaseAdapter rows = list.getAdapter();
		String[] sections = { "Главное", "Политика", "Экономика", "Общество", "Спорт", "Культура", "Наука" };
		for (int i = 0; i < sections.length; i++) {
			// Each heading row is a DataArticle whose title is the section name. The three rows
			// after it must not have ids starting with "title_".
			assertEquals(sections[i], ((DataArticle) rows.getItem(i * 4)).title);
			for (int k = 1; k <= 3; k++)
				assertTrue(!((DataArticle) rows.getItem(i * 4 + k)).getId().startsWith("title_"));
		}
		List<String> shown = AppRun.texts(main);
		// The heading shows in upper case, and the next shown text is the section's first article.
		assertEquals(((DataArticle) rows.getItem(1)).title, shown.get(shown.lastIndexOf("ГЛАВНОЕ") + 1));
		// The limit matches the set number of articles per section.
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("category[]=7&limit=3")));
	}
}
