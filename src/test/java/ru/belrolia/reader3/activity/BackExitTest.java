/*
 * Checks the back key on ActivityMain with the exit confirmation setting on, then off; the test
 * flips the setting through the settings screen each time. Each back is a key down and up followed
 * by 100 ms of looper time. From the list, back first shows the menu page; a second back either
 * asks in a dialog or finishes the activity. Because toggleExitConfirmation flips the setting
 * instead of setting a value, the test relies on it starting off.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** Back on a phone: from a list to the menu page; on the menu it asks before leaving when the exit setting is on, else it leaves. */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

	@Test
	public void backGoesToTheMenuThenLeavesAskingOnlyWhenSet() throws Exception {
		ActivityMain main = (ActivityMain) AppRun.follow(AppRun.launch(), 20000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000));
		assertFalse(main.ui_pager.IsMenuView());
		toggleExitConfirmation(main);
		back(main);
		assertTrue(main.ui_pager.IsMenuView());
		back(main);
		// This dialog is kept so the end of the test can show that no newer dialog appeared.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("Закрыть приложение?", shadowOf(ask).getMessage().toString());
		// The negative button answers no, so the activity must stay open.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());

		toggleExitConfirmation(main);
		back(main);
		assertTrue(main.ui_pager.IsMenuView());
		back(main);
		assertTrue(main.isFinishing());
		// The latest dialog is still the first one, so the second exit asked nothing.
		assertSame("it left without asking", ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	static void back(Activity a) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppRun.idle(100);
	}

	/** Settings button, group "Общие", the check box of "Подтверждение выхода из приложения", then back to the main screen. */
	static void toggleExitConfirmation(Activity main) throws Exception {
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Общие"), 10000);
		// openItem finds the settings group's row by matching its item's toString against
		// GenreSettings.ID_NET.
		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		AppRun.waitFor(() -> AppRun.shown(net.getWindow().getDecorView(), "Подтверждение выхода из приложения") != null, 5000);
		AppRun.settingRow(net, "Подтверждение выхода из приложения").findViewById(R.id.frame_settingcheckclick).performClick();
		// Tapping the bar closes the settings screen; resume then brings ActivityMain to the
		// front, since nothing else does here.
		net.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
	}
}
