/*
 * Opens an article, identifies the star icon by the drawable resource it was created from, taps it
 * and expects the filled star, then returns to the main screen. In the favourites tab the same
 * article opens with the filled star. Tapping the star there must finish the screen, and the
 * resumed list must show an empty-list message instead of the title.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** The star adds the open article to the favourites list; in that list the star takes it out again and closes the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavouriteStarTest {

	static final String TITLE = "Курс рубля укрепился на открытии торгов";

	@Test
	public void starAddsAndRemovesTheFavourite() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity content = AppRun.openArticle(main, TITLE);
		ImageView star = (ImageView) content.findViewById(R.id.icon_contentfav);
		// The icon state is read from Robolectric's record of the resource id each drawable was
		// created from.
		assertEquals(R.drawable.star, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.star_fav, shadowOf(star.getDrawable()).getCreatedFromResId());
		AppRun.shot(content, "favourite_added");
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);

		AppRun.click(main, "ИЗБРАННОЕ");
		Activity fav = AppRun.openArticle(main, TITLE);
		star = (ImageView) fav.findViewById(R.id.icon_contentfav);
		assertEquals(R.drawable.star_fav, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// Removing from within the favourites list finishes the activity by itself, whereas after
		// adding, the test closed it with the bar.
		assertTrue("the favourites screen closes", fav.isFinishing());
		AppRun.resume(main);
		AppRun.shot(main, "favourite_removed");
		assertFalse(AppRun.texts(main).contains(TITLE));
		// The empty message is matched by prefix only.
		assertTrue(AppRun.texts(main).toString(), AppRun.texts(main).stream().anyMatch(t -> t.startsWith("В избранном пока ничего нет")));
	}
}
