/*
 * Opens the my-news settings group, positions the Экономика row in the list and drags it by its
 * anchor one row height upward with a series of touch events sent to the activity. After the
 * settings close, the my-news tab of the main list is scanned for heading rows, which are
 * DataArticle items whose id starts with title_. The first three headings must then read Главное,
 * Экономика, Политика. center gives a view's midpoint in window coordinates, where the touch
 * events are sent.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** Dragging a row of "Мои новости" by its anchor reorders the headings of my news. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyNewsReorderJobTest {

	@Test
	public void aDraggedRowMovesItsHeading() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Мои новости"), 10000);
		Activity settings = AppRun.openItem(main, GenreSettings.ID_MY_NEWS);
		AppRun.waitFor(() -> AppRun.texts(settings).contains("Экономика"), 5000);
		// The drag stays in the middle third of the list, away from the edges where the list would scroll while dragging.
		ListView rows = (ListView) AppRun.settingRow(settings, "Экономика").getParent().getParent();
		int h = AppRun.settingRow(settings, "Экономика").getHeight();
		// Position 3 is placed so that a row of height h is centred at three fifths of the list:
		// with a list 800 px high and h = 100, the top goes to 480 - 50 = 430.
		rows.setSelectionFromTop(3, rows.getHeight() * 3 / 5 - h / 2);
		// The list must lay out again before the anchor's location is read.
		AppRun.idle(300);
		int[] from = center(AppRun.settingRow(settings, "Экономика").findViewById(R.id.frame_anchor));
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the anchor's centre, and every event shares the down time t.
		settings.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
		for (int i = 1; i <= 10; i++) {
			AppRun.idle(40);
			// Ten moves of a tenth of the row height each, 40 ms apart: with h = 100 the finger
			// moves 10, 20, up to 100 px up, one row in all.
			settings.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, from[0], from[1] - h * i / 10, 0));
		}
		// The release is one full row height above the start, at t + 500, after the last move at t
		// + 400.
		settings.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, from[0], from[1] - h, 0));
		AppRun.idle(500);
		AppRun.shot(settings, "jobsE_mynews_dragged");
		settings.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		AppRun.click(main, "МОИ НОВОСТИ");
		ListView list = ((PullToRefresh) main.findViewById(R.id.listView_main)).getListView();
		List<String> headings = new ArrayList<String>();
		// The headings are rebuilt from scratch on each check, and more than two are needed before
		// the first three are compared; the assertion turns a waitFor timeout into a failure.
		assertTrue(AppRun.waitFor(() -> {
			headings.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i) instanceof DataArticle && ((DataArticle) list.getAdapter().getItem(i)).id.startsWith("title_"))
					headings.add(((DataArticle) list.getAdapter().getItem(i)).title);
			return headings.size() > 2;
		}, 20000));
		AppRun.shot(main, "jobsE_mynews_reordered");
		assertEquals(Arrays.asList("Главное", "Экономика", "Политика"), headings.subList(0, 3));
	}

	static int[] center(View v) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		return new int[] { l[0] + v.getWidth() / 2, l[1] + v.getHeight() / 2 };
	}
}
