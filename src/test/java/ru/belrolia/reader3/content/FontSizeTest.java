/*
 * Opens an article and reads the text size of a body row found among the items of the pager's
 * current page; it must start at 17 times the display density. The font dialog is reached through
 * a RoboMenu prepared by the activity, and its fifth item is clicked. The size must then become 21
 * times density at once and stay so in another article opened afterwards. body returns the first
 * TextView on the current page whose text starts with the given prefix, or null.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import dordanex.ActivityContent;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.items.Item;
import ru.belrolia.reader3.ui.UiArticleView;
import ua.com.belrolia.R;

/** The menu's font dialog sets the article text size at once, and later articles keep it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontSizeTest {

	@Test
	public void fontDialogChangesTheTextSize() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity content = AppRun.openArticle(main, "Курс рубля укрепился на открытии торгов");
		float density = content.getResources().getDisplayMetrics().density;
		// Sizes are compared in pixels, as 17 times density, with a tolerance of 0.1.
		assertEquals(17 * density, body(content, "На открытии торгов").getTextSize(), 0.1);

		RoboMenu menu = new RoboMenu(content);
		// onPrepareOptionsMenu fills the fake menu so that the item can be found by its title and
		// clicked.
		content.onPrepareOptionsMenu(menu);
		menu.findMenuItem("Размер шрифта").click();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Position 4 is the fifth choice; the label check below confirms that it is Очень крупный.
		dialog.getListView().performItemClick(null, 4, 0);
		AppRun.idle(300);
		AppRun.shot(content, "font_large");
		// getView with no recycled view or parent inflates the row again only to read its label.
		assertEquals("Очень крупный", ((TextView) dialog.getListView().getAdapter().getView(4, null, null)).getText());
		assertEquals(21 * density, body(content, "На открытии торгов").getTextSize(), 0.1);

		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		Activity next = AppRun.openArticle(main, "Метель парализовала движение на трассах");
		assertEquals(21 * density, body(next, "Сильная метель").getTextSize(), 0.1);
	}

	/** The text row starting with start on the article page shown. */
	static TextView body(Activity a, String start) {
		ContentArticle article = (ContentArticle) ((ActivityContent) a).GetContent();
		// Each item's view is fetched with a null argument and kept only if it is a TextView whose
		// text starts with the prefix.
		for (Item item : ((UiArticleView) article.adapter.maps.get(article.pager.getCurrentItem())).items)
			if (item.GetItem(null) instanceof TextView && ((TextView) item.GetItem(null)).getText().toString().startsWith(start))
				return (TextView) item.GetItem(null);
		return null;
	}
}
