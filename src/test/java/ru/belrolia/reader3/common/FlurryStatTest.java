/*
 * Walks a user through opening an article, adding it to favourites, sharing it, closing it and
 * searching. After each step it checks the newest Flurry event and Tag Manager data-layer entry
 * with that name. flurry() and last() scan their lists to the end, so both return the most recent
 * match, or null when there is none. The open time is only sent once the article activity is
 * destroyed, so the test idles 2 s first and then expects a Time of at least 2.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.tagmanager.TagManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.social.Social;
import ua.com.belrolia.R;

/** Opening, favouring, sharing and searching reach Flurry and the Tag Manager data layer; the open time is sent on closing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlurryStatTest {

	static final String TITLE = "Парламент принял закон об электронной подписи";

	@Test
	public void userActionsAreReportedToFlurryAndTagManager() throws Exception {
		// The data layer list is read live, so entries added later in the test are visible through
		// it.
		List<Map.Entry<String, Map<String, Object>>> tags = TagManager.getInstance(AppRun.app()).getDataLayer().events;
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity article = AppRun.openArticle(main, TITLE);
		assertEquals("/Главное/" + TITLE, last(tags, "openScreen").get("screenName"));

		article.findViewById(R.id.icon_contentfav).performClick();
		Map<String, String> fav = flurry("ArticleAddToFavorites");
		assertEquals(TITLE, fav.get("Title"));
		assertEquals("Новости::Главное", fav.get("Feed"));
		assertEquals("starredOK", last(tags, "articleFavourite").get("articleStarred"));

		article.findViewById(R.id.icon_contentsocial).performClick();
		// Index providers.size() is the row just past the social providers, which reports as the
		// "Other" channel.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(Social.getProviders().size());
		assertEquals("Other", flurry("ArticleShare").get("Channel"));
		assertNotNull(last(tags, "articleShare").get("shareTarget"));

		// Keeps the article open for at least 2 s, so the reported Time is 2 or more.
		AppRun.idle(2000);
		article.findViewById(R.id.ui_barcontent).performClick();
		// The open event is sent on destroy, so the activity is destroyed directly.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(article);
		assertTrue(AppRun.waitFor(() -> flurry("ArticleOpen") != null, 3000));
		Map<String, String> open = flurry("ArticleOpen");
		assertEquals(TITLE, open.get("Title"));
		assertEquals("Feed", open.get("Method"));
		assertTrue(open.toString(), Integer.parseInt(open.get("Time")) >= 2);

		AppRun.resume(main);
		main.findViewById(R.id.image_main_search).performClick();
		assertNotNull(flurry("SearchOpen"));
		((EditText) main.findViewById(R.id.edit_search)).setText("рубля");
		main.findViewById(R.id.image_search_glass).performClick();
		AppRun.idle(500);
		assertEquals("рубля", flurry("Search").get("Query"));
		assertEquals("рубля", last(tags, "Search").get("query"));
		assertEquals("/Поиск/q=рубля", last(tags, "openScreen").get("screenName"));
	}

	/**
	 * Keeps overwriting found, so the latest event with this name wins.
	 */
	static Map<String, String> flurry(String name) {
		Map<String, String> found = null;
		for (Map.Entry<String, Map<String, String>> e : FlurryAgent.EVENTS)
			if (e.getKey().equals(name))
				found = e.getValue();
		return found;
	}

	static Map<String, Object> last(List<Map.Entry<String, Map<String, Object>>> tags, String name) {
		Map<String, Object> found = null;
		for (Map.Entry<String, Map<String, Object>> e : tags)
			if (e.getKey().equals(name))
				found = e.getValue();
		return found;
	}
}
