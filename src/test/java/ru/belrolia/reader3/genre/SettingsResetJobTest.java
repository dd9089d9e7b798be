/*
 * Changes settings through the UI and directly, then resets them from the settings list. After the
 * reset the main screen finishes and the same start activity leads to a new main screen. That
 * screen has a white background again, and every changed setting is back at its default. The order
 * matters: settings are saved before the reset, and the start activity is resumed before it is
 * followed.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.activity.ActivityStart;
import ru.belrolia.reader3.common.Loader;
import ua.com.belrolia.R;

/** "Сброс настроек" asks, then the app starts again with every setting at its default. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsResetJobTest {

	@Test
	public void resetAsksAndTheAppFollowsTheDefaults() throws Exception {
		ActivityStart start = AppRun.launch();
		Activity main = AppRun.follow(start, 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сброс настроек"), 10000);
		// Opens the ID_NET group, which holds the black theme switch.
		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		AppRun.waitFor(() -> AppRun.texts(net).contains("Черная тема"), 5000);
		AppRun.settingRow(net, "Черная тема").findViewById(R.id.frame_settingcheckclick).performClick();
		net.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		// After leaving the group and 2.5 s of idling, the main list's background has turned
		// black.
		AppRun.idle(2500);
		assertEquals(Color.BLACK, ((ColorDrawable) main.findViewById(R.id.frame_mainlist).getBackground()).getColor());

		// Each row is group id, setting id and new value. These writes change settings the UI
		// steps did not touch, and repeat the black theme.
		String[][] changed = { { GenreSettings.ID_NET, GenreSettings.ID_BLACKSCREEN, "true" }, { GenreSettings.ID_NET, GenreSettings.ID_UPDATE_ON_FEED_OPEN, "false" },
				{ GenreSettings.ID_NET, GenreSettings.ID_FONT, GenreSettings.VERY_LARGE_FONT }, { GenreSettings.ID_NOTIFICATIONS, GenreSettings.ID_NOTIFICATIONS, "false" },
				{ GenreSettings.ID_MY_NEWS, GenreSettings.ID_MY_NEWS_COUNT, "7" }, { GenreSettings.ID_MEDIA, GenreSettings.ID_IMAGERES, GenreSettings.NO_DOWNLOAD } };
		for (String[] c : changed)
			Loader.Self().GetSettings().GetValue(c[0], c[1]).value = c[2];
		// Saving stores the changed values so the reset has stored values to replace.
		Loader.Self().GetSettings().Save();

		ListView groups = ((PullToRefresh) main.findViewById(R.id.listView_main)).getListView();
		// "Сброс настроек" is the last row of the group list; scrolling there brings it on screen
		// to be clicked.
		groups.setSelection(groups.getCount() - 1);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Сброс настроек"), 5000);
		AppRun.click(main, "Сброс настроек");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Вернуть все настройки к исходным?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle(300);
		// Confirming finishes main; the start activity, resumed and followed, opens a new main.
		assertTrue(main.isFinishing());
		AppRun.resume(start);
		Activity again = AppRun.follow(start, 20000);
		AppRun.waitFor(() -> AppRun.texts(again).contains("Парламент принял закон об электронной подписи"), 20000);
		AppRun.shot(again, "jobsE_reset_main");
		assertEquals(Color.WHITE, ((ColorDrawable) again.findViewById(R.id.frame_mainlist).getBackground()).getColor());
		// Defaults in the same order as changed: black off, update on open on, medium font,
		// notifications on, 3 articles, MEDIUM for the image setting.
		String[] defaults = { "false", "true", GenreSettings.MEDIUM_FONT, "true", "3", GenreSettings.MEDIUM };
		for (int i = 0; i < changed.length; i++)
			assertEquals(changed[i][1], defaults[i], Loader.Self().GetSettings().GetValue(changed[i][0], changed[i][1]).value);
	}
}
