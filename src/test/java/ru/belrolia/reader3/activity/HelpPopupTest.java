/*
 * Runs the app with the ru qualifier and follows the help popup shown over ActivityMain on first
 * start. The popup is read from the application shadow's latest PopupWindow. OK swaps the first
 * help frame for the second and moves the pager to the menu page; back then dismisses the popup
 * without finishing the activity. A second ActivityMain built in the same process shows no help:
 * the latest popup is still the first one, and is_popup stays false.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** First start (a Russian user): the two-step help over the main screen; OK steps, back closes it; it does not come again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class HelpPopupTest {

	@Test
	public void theHelpShowsOnceStepsOnOkAndClosesOnBack() throws Exception {
		ActivityMain main = (ActivityMain) AppRun.follow(AppRun.launch(), 20000);
		assertTrue(AppRun.waitFor(() -> popup() != null && popup().isShowing(), 20000));
		PopupWindow popup = popup();
		View help = popup.getContentView();
		assertEquals(View.VISIBLE, help.findViewById(R.id.frame_popup_help1).getVisibility());
		// The first step shows over page 1, not over the menu page that the second step moves to.
		assertEquals(1, (int) main.ui_pager.getSelectedPage());

		help.findViewById(R.id.image_popup_help_ok).performClick();
		assertEquals(View.GONE, help.findViewById(R.id.frame_popup_help1).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.frame_popup_help2).getVisibility());
		assertTrue("the second step shows the menu page", main.ui_pager.IsMenuView());

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// 200 ms of looper time lets the dismissal run before isShowing is checked.
		AppRun.idle(200);
		assertFalse(popup.isShowing());
		assertFalse("back closed the help, not the app", main.isFinishing());

		// the main screen opened again: no help
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		AppRun.idle(1000);
		// No newer PopupWindow appeared during the second activity's 1 s idle.
		assertSame(popup, popup());
		assertFalse(again.is_popup);
	}

	static PopupWindow popup() {
		return shadowOf(AppRun.app()).getLatestPopupWindow();
	}
}
