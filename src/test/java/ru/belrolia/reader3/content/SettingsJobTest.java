/*
 * Opens the settings list, then appends a text row and a multiple-choice row to the general
 * group's list in Loader's settings before that group is opened, so that every row kind is on one
 * screen. The test sets the font size from a dialog, toggles a checkbox, enters a mail address
 * that must pass the dialog's check, and ticks one day, then reads back the labels and the stored
 * boolean array. It then checks that turning notifications off dims a dependent row, and that
 * my-news rows show a drag anchor while general rows do not. After AppRun.restart, the settings
 * must still show notifications off, and the general group must keep the font size and the
 * checkbox.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import dordanex.Vova;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataSettingGroup.DataSetting;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** Settings on a phone: the groups, each kind of row, a dimmed row, and the values kept after a restart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {

	@Test
	public void everyKindOfRowWorksAndItsValueIsKeptAfterARestart() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.button_mainsetting).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).containsAll(Arrays.asList("Общие", "Мои новости", "Уведомления", "Вкл.", "Соглашение")), 10000));
		// No group of the app holds a text or a multiple choice row: the test puts one of each into "Общие".
		List<DataSetting> net = Loader.Self().GetSettings().GetGroup(GenreSettings.ID_NET).settings;
		// The multiple-choice value starts as a serialised array of three false values, one per
		// listed day; Vova.Utils.ObjectToString writes it and StringToObject reads it back.
		DataSetting mail = new DataSetting("mail", "Почта", "", "text|mail", ""), days = new DataSetting("days", "Дни", "", "selector_multi|Пн|Вт|Ср", Vova.Utils.ObjectToString(new boolean[3]));
		// The rows go into the list returned by GetGroup before the screen for that group is
		// opened.
		net.addAll(Arrays.asList(mail, days));
		Activity content = AppRun.openItem(main, GenreSettings.ID_NET);
		AppRun.waitFor(() -> AppRun.texts(content).contains("Размер шрифта"), 5000);
		// In the general group the drag anchor is hidden; the my-news check below expects it
		// visible.
		assertEquals(View.GONE, AppRun.settingRow(content, "Черная тема").findViewById(R.id.frame_anchor).getVisibility());
		AppRun.click(content, "Размер шрифта");
		// Item 3 is the size labelled Крупный, as the text check after the changes confirms.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 0);
		AppRun.settingRow(content, "Подтверждение выхода из приложения").findViewById(R.id.frame_settingcheckclick).performClick();
		AppRun.click(content, "Почта");
		Dialog text = ShadowDialog.getLatestDialog();
		((EditText) text.findViewById(R.id.editText_tax)).setText("не адрес");
		// An address that fails the check keeps the dialog open, so it must still be showing after
		// OK.
		text.findViewById(R.id.button_ok).performClick();
		assertTrue(text.isShowing());
		((EditText) text.findViewById(R.id.editText_tax)).setText("reader@example.com");
		text.findViewById(R.id.button_ok).performClick();
		AppRun.click(content, "Дни");
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView)).performItemClick(null, 1, 0);
		AppRun.idle(300);
		AppRun.shot(content, "jobsE_settings_net");
		assertTrue(AppRun.texts(content).toString(), AppRun.texts(content).containsAll(Arrays.asList("Крупный", "reader@example.com")));
		assertTrue(Arrays.equals(new boolean[] { false, true, false }, (boolean[]) Vova.Utils.StringToObject(days.value)));
		content.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		Activity notifications = AppRun.openItem(main, GenreSettings.ID_NOTIFICATIONS);
		AppRun.waitFor(() -> AppRun.texts(notifications).contains("Срочные новости"), 5000);
		AppRun.settingRow(notifications, "Уведомления").findViewById(R.id.frame_settingcheckclick).performClick();
		AppRun.idle(300);
		AppRun.shot(notifications, "jobsE_settings_notifications");
		// With notifications off, the dependent row is drawn at half opacity; a delta of zero
		// requires exactly 0.5.
		assertEquals(0.5f, AppRun.settingRow(notifications, "Срочные новости").getAlpha(), 0f);
		notifications.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);
		Activity news = AppRun.openItem(main, GenreSettings.ID_MY_NEWS);
		AppRun.waitFor(() -> AppRun.texts(news).contains("Политика"), 5000);
		assertEquals(View.VISIBLE, AppRun.settingRow(news, "Политика").findViewById(R.id.frame_anchor).getVisibility());
		news.findViewById(R.id.ui_barcontent).performClick();
		AppRun.resume(main);

		// The values are checked after a restart of the app, not just after a return to main.
		Activity again = AppRun.restart(main);
		again.findViewById(R.id.button_mainsetting).performClick();
		// The settings list must now show Выкл. where it showed Вкл. before the notification row
		// was toggled.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(again).contains("Выкл."), 10000));
		Activity net2 = AppRun.openItem(again, GenreSettings.ID_NET);
		AppRun.waitFor(() -> AppRun.texts(net2).contains("Крупный"), 5000);
		// The checkbox state is read from the drawable's source resource, and checkbox_enabled
		// means the toggle was kept.
		assertEquals(R.drawable.checkbox_enabled, shadowOf(((ImageView) AppRun.settingRow(net2, "Подтверждение выхода из приложения").findViewById(R.id.frame_settingcheckclick)).getDrawable()).getCreatedFromResId());
	}
}
