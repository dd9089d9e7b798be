/*
 * Opens a section, adds one newer article to the stub server and pulls the list. The article must
 * come first, the older ones must stay, a head request must be sent and the header must show its
 * just-updated text. With a server delay, a second pull is stopped by its stop button, and its
 * article never appears. With the server stopped, a third pull shows the error text and the alert
 * header colour.
 */
package dordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import stubserver.StubServer;
import ua.com.belrolia.R;

/** Pull to refresh a section: the server's newer articles come on top by a delta request; stop; a failed refresh. */
@RunWith(RobolectricTestRunner.class)
public class PullRefreshTest {

	@Test
	public void aPullAddsTheNewerArticlesOnTopAndCanBeStoppedOrFail() throws Exception {
		StubServer server = AppRun.server();
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"), 20000);
		AppRun.click(main, main.findViewById(R.id.image_mainback));
		AppRun.click(main, "ПОЛИТИКА");
		PullToRefresh list = (PullToRefresh) main.findViewById(R.id.listView_main);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Мэры городов обсудили бюджет на следующий год"), 20000));

		server.addArticle("2001", 0, "Сенат одобрил новый бюджет", "2");
		AppRun.pull(main, list);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Сенат одобрил новый бюджет"), 20000));
		assertEquals("Сенат одобрил новый бюджет", ((DataArticle) list.getAdapter().getItem(0)).title);
		assertTrue(AppRun.texts(main).contains("Мэры городов обсудили бюджет на следующий год"));
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("mode=gethead")));
		TextView updated = (TextView) list.findViewById(R.id.pull_to_refresh_updated_at);
		assertEquals("Обновлено только что", updated.getText().toString());

		// The delay holds the response back long enough for the stop button to be shown and
		// pressed.
		server.delay = 1000;
		server.addArticle("2002", 0, "Министр ответил на вопросы депутатов", "2");
		AppRun.pull(main, list);
		View stop = list.findViewById(R.id.button_pullstop);
		assertTrue(stop.isShown());
		stop.performClick();
		// 2.5 s outlasts the 1 s delay, so the late response has come back by now and must have
		// been dropped.
		AppRun.idle(2500);
		assertFalse(stop.isShown());
		assertFalse(AppRun.texts(main).contains("Министр ответил на вопросы депутатов"));

		server.stop();
		AppRun.pull(main, list);
		assertTrue(AppRun.waitFor(() -> updated.getText().toString().equals(main.getString(R.string.updated_error)), 20000));
		// The cast needs the header background to be a ColorDrawable.
		assertEquals(main.getColor(R.color.pullrefresh_alert), ((ColorDrawable) list.findViewById(R.id.frame_pullheader).getBackground()).getColor());
	}
}
