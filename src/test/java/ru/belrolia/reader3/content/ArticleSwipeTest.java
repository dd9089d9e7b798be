/*
 * Opens the my-news tab and the last article under its first heading, then swipes forward twice,
 * checking each time that the page at the pager's current index shows the expected title. Back on
 * the main screen, it scrolls to each of those two articles in the list and checks the colour of
 * their titles. This ties the swipe to the articles being marked as read.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import dordanex.ActivityContent;
import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import ua.com.belrolia.R;

/** In "my news" a swipe pages in the next article of the list, past the feed headings, and each one shown is read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleSwipeTest {

	@Test
	public void swipePagesInTheNextArticlesPastHeadings() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("МОИ НОВОСТИ"), 20000);
		AppRun.click(main, "МОИ НОВОСТИ");
		// the last article under the heading "Главное"; the heading "Политика" and its articles follow
		Activity content = AppRun.openArticle(main, "Курс рубля укрепился на открытии торгов");
		ContentArticle article = (ContentArticle) ((ActivityContent) content).GetContent();
		// Expected titles after the first and second swipe; the first belongs to the next heading,
		// so paging must pass over the heading row.
		String[] next = { "Парламент принял закон об электронной подписи", "Мэры городов обсудили бюджет на следующий год" };
		for (String title : next) {
			AppRun.swipe(content, true);
			// article.adapter.maps is indexed by the pager's current item; AppRun.shown gives null
			// when the title is not on that page, and that null fails with the title as the
			// message.
			assertNotNull(title, AppRun.shown(article.adapter.maps.get(article.pager.getCurrentItem()), title));
		}
		AppRun.shot(content, "article_swiped");
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		ListView list = ((PullToRefresh) main.findViewById(R.id.listView_main)).getListView();
		// Heading and other non-article rows are skipped by the DataArticle check, and each
		// matching row is scrolled into view before its text colour is read.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			for (String title : next)
				if (list.getAdapter().getItem(i) instanceof DataArticle && title.equals(((DataArticle) list.getAdapter().getItem(i)).title)) {
					list.setSelection(i);
					AppRun.idle(100);
					// Both swiped titles must carry the same fixed text colour.
					assertEquals(title, 0xff777777, ((TextView) AppRun.shown(main.getWindow().getDecorView(), title)).getCurrentTextColor());
				}
	}
}
