/*
 * Checks how article sections merge updates and trim their lists. The update helper asks a section
 * for its update adapter, waits for it, and returns its data. One test adds articles to the stub
 * server between updates, one sorts parsed lists for two feeds, and one checks the read flag
 * across updates. Each test cleans and restarts the Loader first, so no earlier state leaks in.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dordanex.AbstractGenre;
import dordanex.AdapterGenre;
import dordanex.Vova;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import stubserver.StubServer;

/** The list rules of the article sections, on the stub server's answers and on parsed lists. */
@RunWith(RobolectricTestRunner.class)
public class GenreArticleRulesTest {

	/**
	 * The app's stub server; tests add articles to it between updates.
	 */
	StubServer server;

	@Before
	public void start() throws Exception {
		server = AppRun.server();
		Loader.Clean();
		Loader.Start();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<DataArticle> update(AbstractGenre<DataArticle> genre) throws Exception {
		// A one-element array lets the anonymous callback store the posted adapter, since a
		// captured local must be effectively final.
		BaseAdapter[] got = { null };
		genre.GetUpdateAdapter(AppRun.app(), new AbstractGenre.IGetBaseAdapter() {
			public void Post(BaseAdapter adapter) {
				got[0] = adapter;
			}

			public void ToUpdate() {
			}
		});
		// Waits up to 20 s. The cast below expects the posted adapter to be an AdapterGenre.
		AppRun.waitFor(() -> got[0] != null, 20000);
		return (ArrayList<DataArticle>) (ArrayList<?>) ((AdapterGenre) got[0]).GetDatas();
	}

	@Test
	public void aDeltaPutsNewerArticlesOnTopAndAGapLeavesTheRestToLoadMore() throws Exception {
		GenreArticle politics = (GenreArticle) Vova.GenresData.GetGenre("Политика");
		// The politics section starts with the five articles the stub server holds for it.
		assertEquals(5, update(politics).size());
		// One newer article in category "2": the list grows to six with it on top, and loading
		// more is not offered.
		server.addArticle("3000", 1, "Новая", "2");
		ArrayList<DataArticle> list = update(politics);
		assertEquals(6, list.size());
		assertEquals("3000", list.get(0).id);
		assertFalse(politics.IsAddPossible());

		// Twenty more new articles with ids 3011 to 3030. After this update the section holds 15,
		// older ones such as 3000 are gone, and loading more becomes possible.
		for (int i = 1; i <= 20; i++)
			server.addArticle("30" + (10 + i), 0, "Новая " + i, "2");
		list = update(politics);
		assertEquals(15, list.size());
		assertFalse(Vova.GenresData.IsArrayId(list, "3000"));
		assertTrue(politics.IsAddPossible());
	}

	/** n articles an hour apart from half an hour ago, newest first by id, shuffled, as the app's parser makes them. */
	static ArrayList<DataArticle> parsed(int n) {
		StringBuilder json = new StringBuilder("{\"has_more_items\":\"false\",\"articles\":[");
		// Time in seconds. Article i is 1800 + i*3600 s old, so id 167 is 603000 s old and within
		// 7 days (604800 s), while id 168 at 606600 s is not.
		long now = new Date().getTime() / 1000;
		for (int i = 0; i < n; i++)
			json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"title\":\"Статья ").append(i)
					.append("\",\"pub_date\":\"").append(now - 1800 - i * 3600).append(".000000\"}");
		GenreArticle.Getter getter = new GenreArticle.Getter();
		Vova.XMLExtension.VovaJSONparser.ParseText(getter, json.append("]}").toString());
		// A fixed seed makes the order mixed yet repeatable, so the sort has real work to do.
		Collections.shuffle(getter.articles, new Random(1));
		return getter.articles;
	}

	@Test
	public void aListIsSortedNewestFirstAndCutAt200ArticlesAndForTheMainSectionAt7Days() throws Exception {
		// Feed "11" cuts only by count: 250 articles sorted newest first keep 200, with ids 0 to
		// 199 in order.
		ArrayList<DataArticle> list = new GenreArticle(Loader.Self().GetHandshake().GetFeed("11")).Sort(parsed(250));
		assertEquals(200, list.size());
		for (int i = 0; i < list.size(); i++)
			assertEquals(String.valueOf(i), list.get(i).id);

		// Feed "10" also cuts by age, keeping the 168 articles of the last 7 days, ids 0 to 167.
		list = new GenreArticle(Loader.Self().GetHandshake().GetFeed("10")).Sort(parsed(250));
		assertEquals(7 * 24, list.size());
		assertEquals(String.valueOf(7 * 24 - 1), list.get(list.size() - 1).id);
	}

	@Test
	public void aReadArticleStaysReadWhenAnUpdateBringsItAgain() throws Exception {
		GenreArticle home = (GenreArticle) Vova.GenresData.GetGenre("Главное");
		// Marks the first article read and stores the flag. The next update brings a new object
		// for the same id, which must still carry "1".
		DataArticle read = update(home).get(0);
		read.read = "1";
		GenreArticle.UpdateReadonArticle(read);
		DataArticle again = Vova.GenresData.GetDataFromArray(update(home), read.getId());
		assertNotSame(read, again);
		assertEquals("1", again.read);
	}
}
