/*
 * Builds an ACTION_VIEW intent with the app's scheme and an article id. It checks that the package
 * manager resolves the intent to ActivityOneArticle, then starts that activity with it. The main
 * screen is brought up first, so the app has started before the link arrives. The test waits for
 * the body and checks that both the title and the body are shown.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;

/** The scheme link from outside opens the article it names. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkTest {

	/**
	 * BODY is matched as a substring of the joined texts, so it may sit inside a longer TextView.
	 */
	static final String BODY = "Главы двадцати городов обсудили распределение средств на ремонт дорог и школ.";

	@Test
	public void schemeLinkOpensTheArticle() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ua.com.belrolia://article?id=1002"));
		assertEquals(ActivityOneArticle.class.getName(), AppRun.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityOneArticle one = Robolectric.buildActivity(ActivityOneArticle.class, view).setup().get();
		// The wait's result is not asserted; if the body never comes, the assertions below print
		// the texts.
		AppRun.waitFor(() -> AppRun.texts(one).toString().contains(BODY), 20000);
		AppRun.shot(one, "deeplink");
		assertTrue(AppRun.texts(one).toString(), AppRun.texts(one).contains("Мэры городов обсудили бюджет на следующий год"));
		assertTrue(AppRun.texts(one).toString(), AppRun.texts(one).toString().contains(BODY));
	}
}
