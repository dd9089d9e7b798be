/*
 * Pulls the left menu to run update-all against the stub server. It waits for the progress strip,
 * then for GenreArticle.IsFullupdating to clear. From the requests sent since the pull, section
 * lists 1 to 7 must have been fetched in that order, along with at least one picture. A second
 * pull with a server delay is stopped at once, and only the first section may then have been asked
 * for.
 */
package dordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreArticle;
import stubserver.StubServer;
import ua.com.belrolia.R;

/** Update all: pulling the left menu updates the ticked sections one after another with their pictures; stop. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAllTest {

	@Test
	public void pullingTheMenuUpdatesEveryTickedSectionAndItsPicturesAndCanBeStopped() throws Exception {
		StubServer server = AppRun.server();
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"), 20000);
		View menu = main.findViewById(R.id.listView_mainmenu), strip = menu.findViewById(R.id.frame_updateall_progress);
		AppRun.click(main, main.findViewById(R.id.image_mainback));
		// Requests before this index came from launch, so only later ones are counted.
		int from = server.requests().size();
		AppRun.pull(main, menu);
		assertTrue(AppRun.waitFor(strip::isShown, 5000));
		// The static flag clears when the whole run ends; 60 s leaves room for seven sections and
		// their pictures.
		assertTrue(AppRun.waitFor(() -> !GenreArticle.IsFullupdating, 60000));
		assertEquals("[1, 2, 3, 4, 5, 6, 7]", sections(server.requests().subList(from, server.requests().size())).toString());
		assertTrue(server.requests().subList(from, server.requests().size()).stream().anyMatch(r -> r.startsWith("/img/p1054_")));
		AppRun.idle(500);
		assertTrue(!strip.isShown());

		from = server.requests().size();
		server.delay = 1000;
		AppRun.pull(main, menu);
		menu.findViewById(R.id.button_pullstop).performClick();
		// 2 s outlasts the delayed first request, so a run that went on after stop would have
		// asked for section 2 by now.
		AppRun.idle(2000);
		assertEquals("[1]", sections(server.requests().subList(from, server.requests().size())).toString());
		assertTrue(!strip.isShown());
	}

	/** The categories of the article lists asked for. */
	static List<String> sections(List<String> requests) {
		List<String> out = new ArrayList<String>();
		for (String r : requests)
			if (r.startsWith("/api/articles.json?category[]="))
				out.add(r.replaceAll(".*category\\[\\]=(\\d+).*", "$1"));
		return out;
	}
}
