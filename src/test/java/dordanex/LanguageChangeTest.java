/*
 * Starts the app in the ru locale and opens the network settings screen. It then simulates a
 * language change by adding a resource qualifier and calling the application's
 * onConfigurationChanged. It checks that the open settings activity finishes and that the setting
 * groups are reloaded with the new language's id suffix. Repeating the same language must keep the
 * very same group list object, and switching back must reload the ru groups.
 */
package dordanex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** The device language changes while the app runs: the open settings close and the settings are rebuilt for it, once per change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class LanguageChangeTest {

	@Test
	public void anotherLanguageReloadsTheSettingsForItOnce() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Общие"), 10000);
		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		assertTrue(has("Рубрики__ru"));

		language("en");
		assertTrue("the open settings screen closes", net.isFinishing());
		assertTrue("sections are chosen per language", AppRun.waitFor(() -> has("Рубрики__en"), 10000));
		// The list object is kept for an identity check: assertSame fails if anything rebuilt it,
		// even with equal content.
		ArrayList<DataSettingGroup> en = Loader.Self().GetSettings().GetUpdateArray();
		language("en");
		AppRun.idle(500);
		assertSame("the same language again: no reload", en, Loader.Self().GetSettings().GetUpdateArray());

		language("ru");
		assertTrue(AppRun.waitFor(() -> has("Рубрики__ru"), 10000));
	}

	/** What Android does on a new device language: the resources take it, then the application is told. */
	static void language(String lang) throws Exception {
		// The "+" adds the language to the current qualifiers instead of replacing them all.
		RuntimeEnvironment.setQualifiers("+" + lang);
		AppRun.app().onConfigurationChanged(AppRun.app().getResources().getConfiguration());
		AppRun.idle(300);
	}

	static boolean has(String groupId) {
		for (DataSettingGroup g : Loader.Self().GetSettings().GetUpdateArray())
			if (g.getId().equals(groupId))
				return true;
		return false;
	}
}
