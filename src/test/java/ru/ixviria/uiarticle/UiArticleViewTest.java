/*
 * Checks AdditionalEditing, which rewrites an article's item list in place. It splits text at line
 * breaks, cuts long text at sentence ends into chunks, drops text that is only empty markup, and
 * keeps only the later of two images with the same URL. A second case checks that a one-letter
 * text and a one-letter sentence are left as they are.
 */
package ru.ixviria.uiarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.ixviria.main.ReaderApplication;
import ru.ixviria.ui.item.ImageItem;
import ru.ixviria.ui.item.Item;
import ru.ixviria.ui.item.TextItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class UiArticleViewTest {

	/**
	 * Returns n copies of one letter, so each sentence has an exact length and contains no spaces.
	 */
	static String letters(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n)
			sb.append('ж');
		return sb.toString();
	}

	@Test
	public void additionalEditingSplitsTextAndDropsEmptyTextAndEarlierDuplicateImages() {
		Const.COLOR_BACKGROUND = 0xffffffff;
		UiArticleView ui = new UiArticleView(RuntimeEnvironment.getApplication());
		String s1 = letters(150), s2 = letters(100), s3 = letters(60);
		ImageItem first = new ImageItem(ui, "http://site/a.jpg", 100, 100);
		ImageItem again = new ImageItem(ui, "http://site/a.jpg", 100, 100);
		ui.items = new ArrayList<Item>(Arrays.asList(first, new TextItem(ui, "Раз.\nДва."), again,
				new TextItem(ui, "<p> </p>"), new TextItem(ui, s1 + ". " + s2 + ". " + s3 + ".")));

		// Expected result: Раз. and Два. from the line break, again kept in place of first, the
		// empty paragraph removed, and the 150+100+60 text cut after its second sentence. Only the
		// first of the two chunks keeps top padding.
		ui.AdditionalEditing();

		assertEquals(5, ui.items.size());
		assertEquals("Раз.", ((TextItem) ui.items.get(0)).str);
		assertEquals("Два.", ((TextItem) ui.items.get(1)).str);
		assertSame(again, ui.items.get(2));
		TextItem chunk1 = (TextItem) ui.items.get(3), chunk2 = (TextItem) ui.items.get(4);
		assertEquals(s1 + ". " + s2 + ".", chunk1.str);
		assertEquals(s3 + ".", chunk2.str);
		assertTrue(chunk1.is_top_padding);
		assertFalse(chunk2.is_top_padding);

		// A one-letter text is kept, and a one-letter sentence stays itself.
		ui.items = new ArrayList<Item>(Arrays.asList(new TextItem(ui, "Я"), new TextItem(ui, "Раз. Я. Два.")));
		ui.AdditionalEditing();
		assertEquals("Я", ((TextItem) ui.items.get(0)).str);
		assertEquals("Раз. Я. Два.", ((TextItem) ui.items.get(1)).str);
	}
}
