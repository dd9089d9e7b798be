/*
 * Drives the photo viewer from an article. The test scrolls the article list to its photo, taps
 * the photo and follows into the viewer. It then checks the caption and credit, toggles the
 * caption panel with single taps, swipes to the next photo, zooms in and out with double taps, and
 * closes the viewer with a drag up from the bottom. onScreen picks the instance of a view class
 * that sits on the visible page, because the pagers keep neighbour pages laid out beside it.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.ui.PhotoViewImageZoomable;
import ru.belrolia.reader3.ui.UiArticleView;
import ru.ixviria.ui.VovaImageView;
import ua.com.belrolia.R;

/** A tap on an article photo opens the viewer there: captions, paging, zoom by double tap, and a drag from the bottom edge closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest {

	@Test
	public void galleryOpensAtTheTappedPhotoPagesZoomsAndCloses() throws Exception {
		Activity content = AppRun.openArticle(AppRun.follow(AppRun.launch(), 20000), "Зимний город: фоторепортаж");
		((UiArticleView) onScreen(content, UiArticleView.class)).setSelection(4);
		AppRun.idle(300);
		View photo = onScreen(content, VovaImageView.class);
		// The photo only gets its click listener once it is ready, so a tap made earlier would do
		// nothing.
		AppRun.waitFor(() -> photo.hasOnClickListeners(), 10000);
		AppRun.tap(content, photo);
		Activity viewer = AppRun.follow(content, 5000);
		TextView caption = (TextView) viewer.findViewById(R.id.text_photo), credit = (TextView) viewer.findViewById(R.id.text_photo_source);
		assertEquals("Трамвай в снегопад", caption.getText().toString());
		assertEquals("© Фото: Ольга Белова. © Редакция", credit.getText().toString());
		View captions = viewer.findViewById(R.id.frame_photo_text);
		// Captions start hidden; a single tap on the picture toggles them.
		assertTrue(captions.getVisibility() != View.VISIBLE);
		PhotoViewImageZoomable picture = (PhotoViewImageZoomable) onScreen(viewer, PhotoViewImageZoomable.class);
		// The tap is only sent once the image has loaded into the zoomable view.
		AppRun.waitFor(() -> picture.getDrawable() != null, 10000);
		AppRun.tap(viewer, picture);
		AppRun.waitDrawn(viewer, () -> captions.getVisibility() == View.VISIBLE, 2000);
		AppRun.shot(viewer, "photo_captions");
		assertTrue(AppRun.texts(viewer).contains("Трамвай в снегопад"));
		AppRun.tap(viewer, picture);
		assertTrue(AppRun.waitDrawn(viewer, () -> captions.getVisibility() != View.VISIBLE, 2000));

		// A leftward swipe from x 300 to x 20 at y 240 turns to the next photo, whose caption
		// differs.
		AppRun.drag(viewer, 300, 240, 20, 240);
		assertTrue(AppRun.waitDrawn(viewer, () -> "Каток в парке".equals(caption.getText().toString()), 3000));
		// The pager now shows a different PhotoViewImageZoomable, so the on-screen view is looked
		// up again.
		PhotoViewImageZoomable next = (PhotoViewImageZoomable) onScreen(viewer, PhotoViewImageZoomable.class);
		AppRun.waitFor(() -> next.getDrawable() != null, 10000);
		// Two taps in a row act as a double tap and zoom the picture above scale 1.
		AppRun.tap(viewer, next);
		AppRun.tap(viewer, next);
		assertTrue(AppRun.waitDrawn(viewer, () -> next.getScale() > 1f, 2000));
		AppRun.idle(300);
		AppRun.shot(viewer, "photo_zoomed");
		AppRun.tap(viewer, next);
		// A second double tap returns the picture to scale 1.
		AppRun.tap(viewer, next);
		assertTrue(AppRun.waitDrawn(viewer, () -> next.getScale() == 1f, 2000));

		// An upward drag from y 460 to y 100 starts at the bottom edge and finishes the viewer.
		AppRun.drag(viewer, 160, 460, 160, 100);
		assertTrue(AppRun.waitDrawn(viewer, () -> viewer.isFinishing(), 3000));
	}

	/** The first view of class c on the page on the screen (pagers keep the neighbour pages beside it). */
	static View onScreen(Activity a, Class<?> c) {
		// The first view of class c whose window x is 0, or null if no such view is on screen.
		int[] at = new int[2];
		for (View v : AppRun.views(a, c)) {
			v.getLocationInWindow(at);
			if (at[0] == 0)
				return v;
		}
		return null;
	}
}
