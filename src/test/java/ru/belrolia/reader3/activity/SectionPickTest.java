/*
 * Checks the left menu. Picking a section replaces the main list with that section's articles from
 * the stub server and renames the header. Picking an external section starts a VIEW intent to a
 * page on the server. The second test builds a UiGenreButton with no colors of its own and checks
 * that Select and UnSelect still give different text colors.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.ui.UiGenreButton;
import ua.com.belrolia.R;

/** Picking a section in the left menu: its list comes from the server; an external section opens outside. */
@RunWith(RobolectricTestRunner.class)
public class SectionPickTest {

	@Test
	public void aSectionShowsItsListAndAnExternalOneOpensOutside() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"), 20000));
		// image_mainback opens the left menu; it is clicked again before the second pick.
		AppRun.click(main, main.findViewById(R.id.image_mainback));
		AppRun.click(main, "ПОЛИТИКА");
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Мэры городов обсудили бюджет на следующий год"), 20000));
		assertEquals("ПОЛИТИКА", ((TextView) main.findViewById(R.id.text_mainname)).getText().toString());
		// The earlier headline is gone, so the section's list replaced the main list and was not
		// added to it.
		assertTrue(!AppRun.texts(main).contains("Сборная вышла в полуфинал чемпионата"));

		AppRun.click(main, main.findViewById(R.id.image_mainback));
		AppRun.click(main, "САЙТ РЕДАКЦИИ");
		// The external section opens through an intent recorded by the shadow activity; no new
		// screen of the app is followed.
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(AppRun.server().baseUrl() + "/news/index.html", web.getDataString());
	}

	@Test
	public void aMenuButtonWithNoColorsOfItsOwnShowsWhetherItIsPicked() {
		UiGenreButton button = new UiGenreButton(AppRun.app(), null);
		TextView text = (TextView) button.findViewById(R.id.text_uigenrebut);
		// The two null arguments leave the button without colors of its own.
		button.SetValues(R.drawable.menustar_on, R.drawable.menustar, "Избранное", null, null);
		button.Select();
		int picked = text.getCurrentTextColor();
		button.UnSelect();
		assertNotEquals(picked, text.getCurrentTextColor());
	}
}
