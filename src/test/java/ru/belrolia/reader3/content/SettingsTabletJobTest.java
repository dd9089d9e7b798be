/*
 * Runs in a 1280 by 800 dp landscape mdpi configuration, where the settings button starts a
 * separate settings activity. That screen shows the upper-case group names together with the
 * general group's rows. Tapping МОИ НОВОСТИ must swap in that group's rows while the group column
 * stays, and the general row Размер шрифта must disappear.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** Settings on a tablet: the groups stand in a column beside the rows of the group picked there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class SettingsTabletJobTest {

	@Test
	public void theGroupsStandBesideTheRows() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		// In this configuration the settings open as a new activity started from main, so the test
		// follows it.
		Activity settings = AppRun.follow(main, 10000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(settings).containsAll(Arrays.asList("ОБЩИЕ", "МОИ НОВОСТИ", "О ПРОГРАММЕ", "Размер шрифта")), 5000));
		AppRun.shot(settings, "jobsE_settings_tablet");
		AppRun.click(settings, "МОИ НОВОСТИ");
		assertTrue(AppRun.waitFor(() -> AppRun.texts(settings).containsAll(Arrays.asList("ОБЩИЕ", "Кол-во статей в рубрике", "Политика")), 5000));
		// The general group's row must be gone once another group is picked, which shows that the
		// rows were replaced rather than added to.
		assertTrue(!AppRun.texts(settings).contains("Размер шрифта"));
	}
}
