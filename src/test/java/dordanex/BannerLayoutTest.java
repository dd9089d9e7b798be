/*
 * Drives the app in Robolectric against the stub server. It launches the start screen, waits for
 * the full-screen banner and closes it, then looks for the bottom strip by walking the view tree
 * for a shown BannerLayout, first in the main list and then in an article. Tapping the article's
 * strip opens the big banner, and each of its buttons is checked by the intent it starts. The
 * server's hit list must hold an event per action and the click. A fresh start activity must then
 * show a splash banner and log its event.
 */
package dordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.activity.ActivityStart;
import ru.belrolia.reader3.activity.ActivityVideoView;
import ua.com.belrolia.R;

/** The handshake's adriver banners: full screen on start, the bottom strip under lists and articles with its actions, the splash next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerLayoutTest {

	@Test
	public void bannersShowAndTheirActionsRun() throws Exception {
		// The hit list is taken before launch and checked later, so the assertions rely on it
		// growing as the app's requests reach the server.
		List<String> hits = AppRun.server().adHits();
		ActivityStart start = AppRun.launch();
		View close = start.findViewById(R.id.image_activitystart_banner_close);
		// waitFor reports a timeout as false, hence the assertTrue; 20 s leaves time for the
		// banner to load.
		assertTrue("no full-screen banner", AppRun.waitFor(() -> close.getVisibility() == View.VISIBLE, 20000));
		AppRun.shot(start, "banner_fullscreen");
		close.performClick();
		Activity main = AppRun.follow(start, 1000);
		assertTrue(main instanceof ActivityMain);
		assertTrue("no bottom banner under the list", AppRun.waitFor(() -> strip(main) != null, 20000));
		AppRun.shot(main, "banner_list");
		assertTrue(hits.toString(), hits.contains("/banner/body/bottom.xml"));

		Activity article = AppRun.openArticle(main, "Парламент принял закон об электронной подписи");
		assertTrue("no bottom banner under the article", AppRun.waitFor(() -> strip(article) != null, 20000));
		strip(article).performClick();
		Activity big = AppRun.follow(article, 2000);
		AppRun.shot(big, "banner_big");
		String base = AppRun.server().baseUrl();
		// Each expected value is the intent's action and data joined by a space, as tap builds
		// them.
		assertEquals(Intent.ACTION_VIEW + " " + base + "/news/index.html", tap(big, "Подробнее"));
		assertEquals(Intent.ACTION_VIEW + " tel:+74950000000", tap(big, "Позвонить"));
		assertEquals(Intent.ACTION_SENDTO + " mailto:ads@example.org", tap(big, "Написать"));
		// Only the prefix is compared, so whatever follows the encoded place name may vary.
		assertTrue(tap(big, "На карте").startsWith(Intent.ACTION_VIEW + " http://maps.google.com/maps?q=%D0%9C%D0%BE%D1%81%D0%BA%D0%B2%D0%B0"));
		AppRun.click(big, "Видео");
		// The video button starts the in-app player rather than a view intent, so its component
		// and data are checked directly.
		Intent video = shadowOf(big).getNextStartedActivity();
		assertEquals(ActivityVideoView.class.getName(), video.getComponent().getClassName());
		assertEquals(base + "/media/v1072.mp4", video.getDataString());
		for (String event : new String[] { "bottom_web", "bottom_call", "bottom_mail", "bottom_maps", "bottom_video" })
			assertTrue(event, AppRun.waitFor(() -> hits.stream().anyMatch(h -> h.startsWith("/ad.adriver.ru/cgi-bin/event.cgi?") && h.endsWith("&type=" + event)), 5000));
		assertTrue(hits.toString(), hits.contains("/banner/click?place=bottom"));

		// A new start activity, built directly rather than launched through AppRun, must already
		// have a child in its splash frame.
		ActivityStart next = Robolectric.buildActivity(ActivityStart.class).setup().get();
		assertTrue("no splash banner on the next start", ((RelativeLayout) next.findViewById(R.id.frame_activitystart_splash)).getChildCount() > 0);
		assertTrue(FlurryAgent.EVENTS.stream().anyMatch(e -> e.getKey().equals("ShowSplashBanner")));
	}

	/** The shown bottom banner strip of the activity, or null. */
	static View strip(Activity a) {
		return shown(a.getWindow().getDecorView());
	}

	/**
	 * Depth first: a BannerLayout ends its branch whether it is shown or not, so banners nested in
	 * one are never searched. The first shown one in child order wins, and a matching child is
	 * searched a second time to return it.
	 */
	static View shown(View v) {
		if (v instanceof BannerLayout)
			return v.isShown() ? v : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shown(((ViewGroup) v).getChildAt(i)) != null)
				return shown(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** Taps the banner's button and gives the action and data of what it starts. */
	static String tap(Activity big, String button) throws Exception {
		AppRun.click(big, button);
		// getNextStartedActivity removes the intent it returns, so each tap sees only its own.
		Intent i = shadowOf(big).getNextStartedActivity();
		assertNotNull(button, i);
		return i.getAction() + " " + i.getDataString();
	}
}
