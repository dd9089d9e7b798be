package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.genre.GenreArticle;

/** An article link names its article by the id after "="; one that is not stored is fetched from the server by that id. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleIdLinkTest {

	@Test
	public void linkIdFetchesTheArticleNotStored() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("ГЛАВНОЕ"), 20000);
		// "Весна в ботаническом саду" is only in the photo section, which is not loaded yet
		assertNull(new GenreArticle(new DataHandshake.DataFeed()).GetData("1062"));
		ActivityOneArticle one = Robolectric.buildActivity(ActivityOneArticle.class, new Intent(main, ActivityOneArticle.class).putExtra("link", "ua.com.belrolia://article?id=1062")).setup().get();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(one).contains("Весна в ботаническом саду"), 20000));
	}
}
