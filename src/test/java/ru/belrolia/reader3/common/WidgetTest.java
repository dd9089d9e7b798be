/*
 * After the main list shows a known article, a widget is created through Robolectric's
 * AppWidgetManager shadow, and its row factory is taken from WidgetService with that widget id.
 * The test checks the first row's text and bitmap thumbnail. It then presses the widget's refresh
 * button and expects WidgetProvider.getArticles to return a new list object while the server sees
 * an articles request. Finally it lays out the widget list with an adapter over the factory and
 * clicks the third row. That row must open its article and, once the article screen is closed and
 * destroyed, a Flurry ArticleOpen event with method Widget and the row's title must be logged.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import ua.com.belrolia.R;

/** The home-screen widget lists the default section with thumbnails, reloads on refresh and opens a tapped row in the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

	@Test
	public void widgetListsRefreshesAndOpensTheDefaultSection() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		// The widget is created only after the main list shows a known title.
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(AppRun.app()));
		int id = host.createWidget(WidgetProvider.class, R.layout.widget_new);
		RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class)
				.onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		AppRun.waitFor(() -> rows.getCount() > 0, 20000);
		// Each RemoteViews is applied against a throwaway FrameLayout parent to get real views
		// whose text and drawable can be read.
		View first = rows.getViewAt(0).apply(AppRun.app(), new FrameLayout(AppRun.app()));
		assertEquals("Парламент принял закон об электронной подписи", ((TextView) first.findViewById(R.id.text_widget_icon)).getText().toString());
		assertTrue(((ImageView) first.findViewById(R.id.image_widget_icon)).getDrawable() instanceof BitmapDrawable);

		// The current list object is kept so the refresh can be detected by identity rather than
		// by content.
		List<DataArticle> shown = WidgetProvider.getArticles(id);
		// The request count before the click marks where the refresh's own requests begin in the
		// server log.
		int asked = AppRun.server().requests().size();
		host.getViewFor(id).findViewById(R.id.button_widget_refresh).performClick();
		AppRun.waitFor(() -> WidgetProvider.getArticles(id) != shown, 20000);
		assertNotSame(shown, WidgetProvider.getArticles(id));
		assertTrue(AppRun.server().requests().subList(asked, AppRun.server().requests().size()).stream().anyMatch(r -> r.startsWith("/api/articles.json?")));
		// After the refresh, the factory must report as many rows as the list held before it.
		assertEquals(shown.size(), rows.getCount());

		ListView list = host.getViewFor(id).findViewById(R.id.listview_widget);
		list.setAdapter(new BaseAdapter() { // the home screen's adapter of the widget's collection
			public int getCount() { return rows.getCount(); }
			public Object getItem(int i) { return null; }
			public long getItemId(int i) { return rows.getItemId(i); }
			public View getView(int i, View cache, ViewGroup parent) {
				RemoteViews row = rows.getViewAt(i);
				// The collection-child flag is set on each row before it is applied, as it is for
				// items of a widget collection.
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(parent.getContext(), parent);
			}
		});
		// The list is measured and laid out at 480 by 800 pixels so that child views exist; with
		// no scrolling, child 2 is the row at position 2.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		String title = ((TextView) list.getChildAt(2).findViewById(R.id.text_widget_icon)).getText().toString();
		// The clicked child and position 2 are the same row, so the title read above is the one
		// expected in the opened article.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity content = AppRun.follow(main, 10000);
		AppRun.waitFor(() -> AppRun.texts(content).contains(title), 10000);
		AppRun.shot(content, "widget_article");
		assertTrue(AppRun.texts(content).contains(title));
		content.findViewById(R.id.ui_barcontent).performClick();
		// The Flurry event is looked for only after the article activity's onDestroy has been run
		// through the instrumentation.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(content);
		// Each FlurryAgent.EVENTS entry pairs an event name with its parameter map; the wait
		// checks the name and method, and the assertion below also checks the title.
		AppRun.waitFor(() -> FlurryAgent.EVENTS.stream().anyMatch(e -> e.getKey().equals("ArticleOpen") && "Widget".equals(e.getValue().get("Method"))), 5000);
		assertTrue(FlurryAgent.EVENTS.stream().anyMatch(e -> e.getKey().equals("ArticleOpen") && "Widget".equals(e.getValue().get("Method")) && title.equals(e.getValue().get("Title"))));
	}
}
