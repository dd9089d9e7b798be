/*
 * Reads an article from the home list, then opens the economy section. Text colour then shows that
 * the same article is marked read there, while another article stays unread.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** An article read in one section shows as read in every section that lists it; the others stay unread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadFlagTest {

	@Test
	public void readInOneSectionIsReadInAnother() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity content = AppRun.openArticle(main, "Курс рубля укрепился на открытии торгов");
		// Leaving the article and resuming main returns to the list with the read flag set.
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		AppRun.click(main, "ЭКОНОМИКА");
		View root = main.getWindow().getDecorView();
		// Waiting for the unread article's row makes sure the section list is shown before colours
		// are read.
		AppRun.waitFor(() -> AppRun.shown(root, "Цены на бензин остались без изменений") != null, 20000);
		AppRun.shot(main, "read_in_other_section");
		// Grey 0xff777777 marks the read title; black 0xff000000 marks the unread one.
		assertEquals(0xff777777, ((TextView) AppRun.shown(root, "Курс рубля укрепился на открытии торгов")).getCurrentTextColor());
		assertEquals(0xff000000, ((TextView) AppRun.shown(root, "Цены на бензин остались без изменений")).getCurrentTextColor());
	}
}
