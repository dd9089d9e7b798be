/*
 * Checks the one-time help on the one-article screen, which opens when a link in an article is
 * tapped. The test first closes the main screen's own help, opens an article in a section and taps
 * its link through openLink. The new help popup then has to move from page one to page two, slide
 * the history panel into view, and close for good on the second OK. popup() reads the latest popup
 * the app has created. The test compares that popup before and after a second visit to prove that
 * no new help is built.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Layout;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.ui.UiArticleView;
import ru.belrolia.reader3.ui.UiStack;
import ua.com.belrolia.R;

/** The first article opened by a link shows the two-step help once: OK shows the history panel, the second OK closes it for good. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ru")
public class OneArticleHelpTest {

	/**
	 * Title of the article the link leads to; openLink waits for it to appear as screen text
	 * before it returns.
	 */
	static final String LINKED = "Курс рубля укрепился на открытии торгов";

	@Test
	public void helpShowsOnceInTwoSteps() throws Exception {
		// follow waits up to 20 s for the activity that the start screen hands over to.
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		// The main screen's own first-run help comes first; the user closes it in its two steps.
		AppRun.waitFor(() -> popup() != null && popup().isShowing(), 5000);
		PopupWindow mainHelp = popup();
		// The same OK button is clicked twice: the first click moves the main help to its second
		// step, the second click closes it.
		mainHelp.getContentView().findViewById(R.id.image_popup_help_ok).performClick();
		mainHelp.getContentView().findViewById(R.id.image_popup_help_ok).performClick();
		AppRun.openSection(main, "ЭКОНОМИКА");
		Activity petrol = AppRun.openArticle(main, "Цены на бензин остались без изменений");
		Activity one = openLink(petrol);
		assertTrue(AppRun.waitFor(() -> popup() != null && popup().isShowing(), 2000));
		PopupWindow help = popup();
		// The help holds two pages in one popup; only one of them may be shown at a time.
		View page1 = help.getContentView().findViewById(R.id.frame_popup_one1), page2 = help.getContentView().findViewById(R.id.frame_popup_one2);
		assertTrue(page1.isShown() && !page2.isShown());
		// The first UiStack on the one-article screen is the history panel that the help's first
		// step brings in.
		View history = AppRun.views(one, UiStack.class).get(0);
		int[] at = new int[2];
		help.getContentView().findViewById(R.id.image_popup_one_ok).performClick();
		assertTrue(!page1.isShown() && page2.isShown());
		// Once the panel has slid fully into view, its left edge sits at x = 0 in the window, so
		// the test waits for a drawn frame where that holds.
		assertTrue(AppRun.waitDrawn(one, () -> { history.getLocationInWindow(at); return at[0] == 0; }, 2000));
		AppRun.shot(one, "one_help_history");
		// The history panel lists the article the link came from.
		assertTrue(AppRun.texts(one).contains("Цены на бензин остались без изменений"));
		help.getContentView().findViewById(R.id.image_popup_one_ok).performClick();
		assertFalse(help.isShowing());
		// The second OK clears the first-run flag, and that flag keeps the help from being shown
		// again.
		assertFalse(S.FIRST_ONE.Get());

		one.finish();
		openLink(petrol);
		AppRun.idle(1000);
		// If the help had been built again, the latest popup would be a new object; it is still
		// the old one, and it stays closed.
		assertTrue(popup() == help && !help.isShowing());
	}

	/** Scrolls the shown article to the link to the rouble article, taps it and brings up the one-article screen. */
	static Activity openLink(Activity content) throws Exception {
		// Holds the window x and y of each view in turn.
		int[] at = new int[2];
		for (View v : AppRun.views(content, TextView.class)) {
			v.getLocationInWindow(at);
			// indexOf gives -1 when the phrase is missing, so off is 1 and the check below fails;
			// the +2 puts the tap inside the phrase rather than on its first edge.
			int off = ((TextView) v).getText().toString().indexOf("курс рубля") + 2;
			// at[0] == 0 keeps only text on the page now on screen, since the pager places
			// neighbouring pages a page width away.
			if (at[0] == 0 && off > 1) {
				((UiArticleView) v.getParent()).setSelection(((UiArticleView) v.getParent()).getPositionForView(v));
				// After the list is scrolled to the row, the row is laid out again, so its window
				// position is read once more.
				AppRun.idle(100);
				v.getLocationInWindow(at);
				Layout l = ((TextView) v).getLayout();
				int line = l.getLineForOffset(off);
				// x is the row's window x plus left padding plus the glyph offset within the line;
				// y is the middle of that text line, halfway between its top and bottom.
				AppRun.tap(content, at[0] + v.getPaddingLeft() + l.getPrimaryHorizontal(off), at[1] + v.getPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f);
			}
		}
		// Waits up to 5 s for the activity started by the tap.
		Activity one = AppRun.follow(content, 5000);
		assertNotNull(one);
		AppRun.waitFor(() -> AppRun.texts(one).contains(LINKED), 10000);
		assertEquals(ActivityOneArticle.class, one.getClass());
		return one;
	}

	static PopupWindow popup() {
		// Robolectric's shadow of the application records popups; this returns the newest one, or
		// null if none has been made.
		return shadowOf(AppRun.app()).getLatestPopupWindow();
	}
}
