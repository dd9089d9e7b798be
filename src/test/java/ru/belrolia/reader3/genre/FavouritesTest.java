/*
 * Drives the favourites flow through the real screens. The test reaches the main screen, opens an
 * article, stars it, and returns to main. It then opens the starred list, removes the article
 * through its remover after confirming the dialog, and checks the empty-list text. The main
 * activity has to be resumed before its buttons are clicked.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.ui.UiFavRemover;
import ua.com.belrolia.R;

/** An article starred on its screen is listed under the star button; its remover asks, then removes it; the empty list says so. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Title of an article on the stub server. The lookups match shown text exactly.
	 */
	static final String TITLE = "Курс рубля укрепился на открытии торгов";

	@Test
	public void aStarredArticleIsListedAndRemovedAfterAsking() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity content = AppRun.openArticle(main, TITLE);
		// The star is set first; the bar click followed by resuming main brings the main screen
		// back.
		content.findViewById(R.id.icon_contentfav).performClick();
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);

		main.findViewById(R.id.button_mainfav).performClick();
		// The list fills asynchronously, hence the wait. The other article's absence shows that
		// only starred ones are listed.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains(TITLE), 10000));
		assertEquals("ИЗБРАННОЕ", ((TextView) main.findViewById(R.id.text_mainname)).getText().toString());
		assertFalse(AppRun.texts(main).contains("Парламент принял закон об электронной подписи"));

		// Clicks the first remover shown. Nothing may disappear until the dialog is answered.
		AppRun.views(main, UiFavRemover.class).get(0).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("Удалить статью из избранного?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only after the positive button does the title leave the list.
		assertTrue(AppRun.waitFor(() -> !AppRun.texts(main).contains(TITLE), 10000));
		AppRun.shot(main, "favourites_empty");
		// The empty-state text is two lines joined by a newline.
		assertTrue(AppRun.texts(main).contains("В избранном пока ничего нет\nЧтобы добавить статью, нажмите на звёздочку над её текстом"));
	}
}
