/*
 * Launches the full app against its stub server, waits for the main screen to fill, then
 * broadcasts two push messages and checks the notifications they produce. Each notification is
 * found by the hash code of its article id or of its link, whichever the push carries. A tap is
 * simulated by sending the content PendingIntent and reading the next activity started on the
 * application. The article intent is built into its activity, which must show the full article
 * title. The link intent must be a VIEW intent for the URL.
 */
package ua.com.belrolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.belrolia.reader3.AppRun;

/** Pushed messages become notifications; tapping one opens its article, or its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCMReceiverTest {

	@Test
	public void pushedArticleAndLinkOpenFromTheirNotifications() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		// Waits until more than 20 texts are on screen, so the pushes arrive after the main screen
		// has loaded.
		AppRun.waitFor(() -> AppRun.texts(main).size() > 20, 20000);
		String url = AppRun.server().baseUrl() + "/news/index.html";
		push("Мэры городов обсудили бюджет", "1002", "article", null);
		push("Все новости дня", null, "url", url);
		ShadowNotificationManager bar = shadowOf((NotificationManager) AppRun.app().getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(2, bar.size());
		android.app.Notification forArticle = bar.getNotification("1002".hashCode()), forLink = bar.getNotification(url.hashCode());
		assertEquals("Мэры городов обсудили бюджет", shadowOf(forArticle).getContentText());
		assertEquals("Все новости дня", shadowOf(forLink).getContentText());

		Intent article = tap(forArticle);
		// The activity class named by the intent's component is built with that same intent, so it
		// gets the pushed extras.
		Activity one = Robolectric.buildActivity(Class.forName(article.getComponent().getClassName()).asSubclass(Activity.class), article).setup().get();
		AppRun.waitFor(() -> AppRun.texts(one).contains("Мэры городов обсудили бюджет на следующий год"), 20000);
		AppRun.shot(one, "push_article");
		assertTrue(AppRun.texts(one).toString(), AppRun.texts(one).contains("Мэры городов обсудили бюджет на следующий год"));

		Intent link = tap(forLink);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(url, link.getDataString());
	}

	/**
	 * Sends the push receive action, addressed by category to the app package, then idles the main
	 * looper so the receiver has run before the caller checks the notification bar.
	 */
	static void push(String title, String id, String type, String url) {
		AppRun.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("ua.com.belrolia")
				.putExtra("title", title).putExtra("article_id", id).putExtra("type", type).putExtra("url", url));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static Intent tap(android.app.Notification n) throws Exception {
		// Sending the PendingIntent records the started activity on the application's shadow, and
		// that intent is returned.
		n.contentIntent.send();
		return shadowOf(AppRun.app()).getNextStartedActivity();
	}
}
