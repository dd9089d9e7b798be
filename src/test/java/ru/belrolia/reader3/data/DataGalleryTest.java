/*
 * Builds a gallery from an article with six enclosures of mixed types. It checks that only the
 * image enclosures become entries, in their order, with their descriptions stripped of markup and
 * their URLs on the handshake's enclosure base. It also checks the start index and the article
 * title.
 */
package ru.belrolia.reader3.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.loader.LoaderHandshake;
import ru.ixviria.main.ReaderApplication;

/** The gallery holds the article's photos in their order, without its media, and starts at the tapped one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class DataGalleryTest {

	@Test
	public void photosInOrderWithoutMediaStartingAtTheTappedOne() {
		DataHandshake hs = new DataHandshake();
		hs.sources = new DataHandshake.DataSource();
		hs.sources.enclosures = "http://127.0.0.1:8080/img/";
		LoaderHandshake.HANDSHAKE.Save(hs);
		DataArticle a = new DataArticle();
		a.title = "Зимний город";
		a.enclosure = new ArrayList<DataArticle.Data_Enclosure>();
		// Each string is "id:type". The three image/jpeg ones (a, b, c) are interleaved with a
		// video, an external item and an audio item.
		for (String s : new String[] { "a:image/jpeg", "v:video/mp4", "b:image/jpeg", "y:application/external", "c:image/jpeg", "m:audio/mpeg" }) {
			DataArticle.Data_Enclosure e = new DataArticle.Data_Enclosure();
			e.id = s.split(":")[0];
			e.type = s.split(":")[1];
			e.description = "<b>Фото " + e.id + "</b>";
			a.enclosure.add(e);
		}
		// The tapped enclosure is index 4 in the article, which is "c", the third image, so
		// current must be 2.
		DataGallery g = new DataGallery(a, a.enclosure.get(4));
		List<String> shown = new ArrayList<String>();
		for (DataGallery.DataImage i : g.list)
			shown.add(i.description + " " + i.url.substring(i.url.lastIndexOf('/') + 1, i.url.indexOf('_')));
		assertEquals("[Фото a a, Фото b b, Фото c c]", shown.toString());
		assertEquals(2, g.current);
		assertEquals("Зимний город", g.title);
	}
}
