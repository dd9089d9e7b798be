/*
 * Checks DataArticle three ways: through the database tied to a tagged feed, through the JSON
 * parser that fills GenreArticle.Getter from a server answer, and through a network parse of a
 * page that is not JSON. In the database test, only the article whose category matches the feed's
 * tag comes back, with its read flag kept and an image URL built on the handshake's enclosure
 * base. That test saves the handshake before the feed reads, because the expected URL begins with
 * that base.
 */
package ru.belrolia.reader3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dordanex.AbstractData;
import dordanex.AbstractLoader;
import dordanex.Vova;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreArticle;
import ru.belrolia.reader3.loader.LoaderHandshake;
import ru.ixviria.main.ReaderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class DataArticleTest {

	/**
	 * Builds a minimal article with one enclosure whose id is "e" plus the article id, so article
	 * "1" gives an image file name starting "e1". A null read leaves the field at its default.
	 */
	static DataArticle article(String id, String category, String read) {
		DataArticle a = new DataArticle();
		a.id = id;
		a.pub_date = "1700000000";
		a.categories = new ArrayList<String>(Arrays.asList(category));
		a.enclosure = new ArrayList<DataArticle.Data_Enclosure>();
		a.enclosure.add(new DataArticle.Data_Enclosure());
		a.enclosure.get(0).id = "e" + id;
		if (read != null) a.read = read;
		return a;
	}

	@Test
	public void imageUrlAndReadFlagSurviveTheFeedsTaggedDbRead() {
		DataHandshake hs = new DataHandshake();
		hs.sources = new DataHandshake.DataSource();
		hs.sources.enclosures = "http://127.0.0.1:8080/img/";
		// Saving the handshake first supplies the enclosure base that the expected image URL
		// starts with.
		LoaderHandshake.HANDSHAKE.Save(hs);
		// The feed carries the single tag "2". Of the two stored articles, only the one in
		// category "2" is read back, which the size check of one relies on.
		AbstractLoader<DataArticle> feed = new AbstractLoader<DataArticle>("articles", null, "articles",
				new ArrayList<AbstractData.Tag>(Arrays.asList(new AbstractData.Tag("2"))), true) {};

		// Opens the helper, stores both articles for this feed under "articles", and closes it
		// before the feed reads them back itself.
		Vova.DbOpenHelper db = new Vova.DbOpenHelper(ReaderApplication.Self(), true);
		db.SaveAbstractData(new ArrayList<AbstractData>(Arrays.asList(article("1", "2", "1"), article("9", "9", null))), feed, "articles");
		db.close();

		ArrayList<DataArticle> read = feed.GetDatas();
		assertEquals(1, read.size());
		assertEquals("1", read.get(0).read);
		// The key's width, height and third value appear in the file name after the enclosure id,
		// as "e1_300x200_1", followed by a fixed tail.
		assertEquals("http://127.0.0.1:8080/img/e1_300x200_1_80_0.jpg", read.get(0).get(new DataArticle.DataImageKey(300, 200, 1)));
	}

	@Test
	public void jsonParserFillsTheArticleListTheServerSends() {
		GenreArticle.Getter getter = new GenreArticle.Getter();
		// A server-shaped answer: top-level flags and an array of two articles, one with an
		// enclosure object and the other with nested questions and answers.
		Vova.XMLExtension.VovaJSONparser.ParseText(getter,
				"{\"has_more_items\":\"false\",\"updated_ut\":\"1700000100\",\"articles\":["
				+ "{\"id\":\"1001\",\"title\":\"Second story\",\"type\":\"article\",\"priority\":\"5\",\"pub_date\":\"1700000050.000000\","
				+ "\"link\":\"http://example.org/1001\",\"categories\":[\"2\"],"
				+ "\"enclosure\":[{\"id\":\"e1\",\"type\":\"image\",\"description\":\"Caption\",\"source\":\"Agency\",\"copyright\":\"(c)\"}],"
				+ "\"fulltext\":\"<p>Body</p>\",\"author\":\"A. Writer\",\"description\":\"Lead\"},"
				+ "{\"id\":\"1000\",\"title\":\"First story\",\"type\":\"article\",\"pub_date\":\"1700000000\",\"categories\":[\"2\",\"3\"],"
				+ "\"questions\":[{\"title\":\"Q1\",\"answers\":[{\"title\":\"A\",\"is_correct\":\"true\"},{\"title\":\"B\"}]}]}]}");

		assertEquals("false", getter.has_more_items);
		assertEquals(2, getter.articles.size());
		DataArticle a = getter.articles.get(0);
		assertEquals("1001", a.id);
		assertEquals("Lead", a.description);
		assertEquals("Agency", a.enclosure.get(0).source);
		// The JSON has no read key, so the parsed article carries "0".
		assertEquals("0", a.read);
		DataArticle quiz = getter.articles.get(1);
		// A JSON array of strings becomes the categories list, in the given order.
		assertEquals(Arrays.asList("2", "3"), quiz.categories);
		assertEquals("true", quiz.questions.get(0).answers.get(0).is_correct);
		// The second answer has no is_correct key but is still its own entry.
		assertEquals(2, quiz.questions.get(0).answers.size());
		// An empty object in a list leaves the article's later keys in the article.
		GenreArticle.Getter empty = new GenreArticle.Getter();
		Vova.XMLExtension.VovaJSONparser.ParseText(empty, "{\"articles\":[{\"id\":\"1\",\"enclosure\":[{}],\"title\":\"Third story\"}]}");
		assertEquals("Third story", empty.articles.get(0).title);
	}

	@Test
	public void aPageThatIsNotJsonIsAFailedParse() throws Exception {
		// Parse fetches the stub server's HTML page and returns false instead of throwing.
		assertFalse(Vova.XMLExtension.VovaJSONparser.Parse(new GenreArticle.Getter(), AppRun.server().baseUrl() + "/news/index.html", 5000, 5000));
	}
}
