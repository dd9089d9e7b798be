/*
 * Changes one setting on each of several settings screens and checks that the app acts at once.
 * The black theme recolours the settings row and the main list. Hiding the top panel hides the
 * settings screen's menu frame. Unchecking "Политика" drops it from the left menu. Turning on
 * urgent news sends a push registration with level 1 to the stub server. Picking a per-section
 * article count changes how many rows "МОИ НОВОСТИ" shows. close() returns to the main screen
 * between screens.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** What the app does at once on a changed setting (Loader.ChangeValue): theme, top panel, left menu, push level, my news count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingEffectsJobTest {

	@Test
	public void aChangedSettingActsAtOnce() throws Exception {
		// The stub server appends each push registration to this list, so its size can be compared
		// before and after a change.
		List<Map<String, String>> pushes = AppRun.server().pushes();
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Уведомления"), 10000);
		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		check(net, "Черная тема");
		check(net, "Скрывать верхнюю панель");
		AppRun.idle(300);
		AppRun.shot(net, "jobsE_effects_black");
		// The background is set on the row's grandparent, not on the row itself.
		assertEquals(Color.BLACK, ((ColorDrawable) ((View) AppRun.settingRow(net, "Черная тема").getParent().getParent()).getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.frame_mainlist).getBackground()).getColor());
		assertEquals(View.GONE, net.findViewById(R.id.frame_contentmenu).getVisibility());
		close(main, net);
		Activity sections = AppRun.openItem(main, GenreSettings.ID_NEWS);
		check(sections, "Политика");
		// Policy starts checked, so this click turns it off and the section leaves the menu.
		assertFalse(AppRun.texts(main).contains("ПОЛИТИКА"));
		close(main, sections);
		Activity notifications = AppRun.openItem(main, GenreSettings.ID_NOTIFICATIONS);
		// Count the registrations before the change so the wait sees only the new one.
		int sent = pushes.size();
		check(notifications, "Срочные новости");
		assertTrue(AppRun.waitFor(() -> pushes.size() > sent, 10000));
		assertEquals("1", pushes.get(pushes.size() - 1).get("level"));
		close(main, notifications);
		Activity mynews = AppRun.openItem(main, GenreSettings.ID_MY_NEWS);
		AppRun.click(mynews, "Кол-во статей в рубрике");
		// Picks the third entry of the count dialog; position 2 leads to the 7 rows between
		// headers checked at the end.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
		close(main, mynews);
		AppRun.click(main, "МОИ НОВОСТИ");
		ListView list = ((PullToRefresh) main.findViewById(R.id.listView_main)).getListView();
		List<String> rows = new ArrayList<String>();
		// Rows are collected again on each poll, because the list may still be filling.
		assertTrue(AppRun.waitFor(() -> {
			rows.clear();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				rows.add(String.valueOf(list.getAdapter().getItem(i)));
			return rows.contains("title_1");
		}, 20000));
		AppRun.shot(main, "jobsE_effects_mynews");
		// Rows between "title_0" and "title_1" are the first section's articles; for example,
		// indexes 0 and 8 give 8 - 0 - 1 = 7.
		assertEquals(rows.toString(), 7, rows.indexOf("title_1") - rows.indexOf("title_0") - 1);
	}

	static void check(Activity a, String name) throws Exception {
		// Waits until the named row is shown, then clicks its checkbox frame, which toggles the
		// setting.
		AppRun.waitFor(() -> AppRun.shown(a.getWindow().getDecorView(), name) != null, 5000);
		AppRun.settingRow(a, name).findViewById(R.id.frame_settingcheckclick).performClick();
	}

	static void close(Activity main, Activity content) throws Exception {
		// The bar click closes the settings screen; resume then brings the main activity back so
		// the next item can be opened.
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
	}
}
