/*
 * Checks that settings and a new handshake take effect on the open main screen. Turning on the
 * black theme from the network settings screen must turn the main list and the right panel black
 * before the user goes back. The test then edits the stub server's feed groups, adding a section
 * and dropping the last group, the right bar. It advances the main looper past a minute so that
 * the periodic handshake runs. The menu must rebuild while "ГЛАВНОЕ" stays open, the right button
 * must hide, and the theme must still hold.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dordanex.Vova;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** The black theme restyles the open main screen at once; a new handshake from the server rebuilds its sections and the open list follows. */
@RunWith(RobolectricTestRunner.class)
public class ThemeHandshakeTest {

	@Test
	public void theThemeAndANewHandshakeShowAtOnce() throws Exception {
		ActivityMain main = (ActivityMain) AppRun.follow(AppRun.launch(), 20000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000));
		main.findViewById(R.id.button_mainsetting).performClick();
		// "Общие" appears once the settings list has replaced the main list.
		AppRun.waitFor(() -> AppRun.texts(main).contains("Общие"), 10000);
		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		AppRun.waitFor(() -> AppRun.shown(net.getWindow().getDecorView(), "Черная тема") != null, 5000);
		AppRun.settingRow(net, "Черная тема").findViewById(R.id.frame_settingcheckclick).performClick();
		// The main screen changed while the settings screen is still on top.
		assertEquals(Color.BLACK, color(main.findViewById(R.id.listView_main)));
		assertEquals("the right panel too", Color.BLACK, color(main.pull_right));
		// Tapping the bar closes the settings screen; resume brings the main activity back to the
		// foreground.
		net.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		AppRun.click(main, "ГЛАВНОЕ");
		assertEquals(View.VISIBLE, main.findViewById(R.id.image_mainback_right).getVisibility());

		// the editors add a section and drop the right bar; the app asks for the handshake every minute
		JsonArray groups = AppRun.server().feedGroups();
		// Adds feed 18 "Технологии", with article category 3, to the first group.
		groups.get(0).getAsJsonObject().getAsJsonArray("feeds").add(JsonParser.parseString("{\"id\": \"18\", \"title\": \"Технологии\", \"article_categories\": [{\"id\": \"3\"}]}"));
		// Drops the last group, which is the right bar's group, so the right button should hide
		// after the update.
		groups.remove(groups.size() - 1);
		// The handshake is asked for every minute, so advancing the main looper 61 s runs one
		// refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("ТЕХНОЛОГИИ"), 20000));
		assertEquals("ГЛАВНОЕ", ((TextView) main.findViewById(R.id.text_mainname)).getText().toString());
		// The current genre must be an entry of the rebuilt list, not an object left from before
		// the rebuild.
		assertTrue("the open list is the rebuilt section's", Vova.GenresData.List().contains(Vova.GenresData.GetCurrentGenre()));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.image_mainback_right).getVisibility());
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 10000));
		assertEquals(Color.BLACK, color(main.findViewById(R.id.listView_main)));
	}

	static int color(View v) {
		// Assumes a plain color background; any other drawable makes the cast throw.
		return ((ColorDrawable) v.getBackground()).getColor();
	}
}
