/*
 * Opens the settings list from the main screen and checks two of its items. The about page must
 * show fixed texts that include the device id written to Settings.Secure before launch. The
 * agreement page's WebView must be loaded with HTML whose body style changes once the black theme
 * row is toggled in the general group. The helper agreement opens the agreement item, reads the
 * HTML from the last loadDataWithBaseURL call Robolectric recorded and closes the page, while
 * close taps the content bar and resumes the main screen so that the next item can be opened from
 * it.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** "О программе" shows the app's name, version and device id; "Соглашение" the agreement from the assets, dark in the black theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutAgreementJobTest {

	@Test
	public void aboutAndAgreement() throws Exception {
		// A fixed ANDROID_ID is written before the app starts, and the about text must end with
		// exactly this value.
		String id = "9774d56d682e549c";
		Settings.Secure.putString(AppRun.app().getContentResolver(), Settings.Secure.ANDROID_ID, id);
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		AppRun.waitFor(() -> AppRun.texts(main).contains("Соглашение"), 10000);
		Activity about = AppRun.openItem(main, GenreSettings.ID_ABOUT);
		AppRun.shot(about, "jobsE_about");
		assertTrue(AppRun.texts(about).toString(), AppRun.texts(about).containsAll(Arrays.asList("О ПРОГРАММЕ", "Новости", "Версия 3.0", "Приложение для чтения новостей. Идентификатор устройства: " + id)));
		close(main, about);
		String page = agreement(main);
		// Before the theme change the page must carry the heading and no black background, which
		// is the baseline for the final check.
		assertTrue(page.contains("<h1>Пользовательское соглашение</h1>") && !page.contains("background-color:black"));

		Activity net = AppRun.openItem(main, GenreSettings.ID_NET);
		// Toggling the black theme in the general group must change the HTML that the agreement
		// page is given.
		AppRun.settingRow(net, "Черная тема").findViewById(R.id.frame_settingcheckclick).performClick();
		close(main, net);
		assertTrue(agreement(main).contains("<body style='color:#dddddd;background-color:black;'>"));
	}

	static String agreement(Activity main) throws Exception {
		Activity user = AppRun.openItem(main, GenreSettings.ID_USER);
		AppRun.waitFor(() -> user.findViewById(R.id.webview_user) != null, 5000);
		AppRun.shot(user, "jobsE_agreement");
		// The page text is taken from Robolectric's record of the WebView's last
		// loadDataWithBaseURL call, not from rendering.
		String page = shadowOf((WebView) user.findViewById(R.id.webview_user)).getLastLoadDataWithBaseURL().data;
		close(main, user);
		return page;
	}

	static void close(Activity main, Activity content) throws Exception {
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
	}
}
