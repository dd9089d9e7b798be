/*
 * Checks the two token registrations the stub server records. At launch, the first record must be
 * kind in, level 3, event breakingnews, with Push.REG_ID as the token. After the settings tab is
 * opened, the notifications group is clicked and its check box is toggled, the newest record must
 * be kind out with the same token and no level. The list from pushes() is taken before launch and
 * then polled, so the test counts on it showing records that arrive later.
 */
package ua.com.belrolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import dordanex.PullToRefresh;
import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.data.DataSettingGroup;
import ru.belrolia.reader3.genre.GenreSettings;
import ua.com.belrolia.R;

/** The GCM token is registered at start (push-in, level 3) and again when notifications are switched off (push-out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {

	@Test
	public void registersTheTokenAtStartAndOnTheNotificationSetting() throws Exception {
		List<Map<String, String>> pushes = AppRun.server().pushes();
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> !pushes.isEmpty(), 20000);
		Map<String, String> in = pushes.get(0);
		assertEquals("in", in.get("kind"));
		assertEquals("3", in.get("level"));
		assertEquals("breakingnews", in.get("event"));
		assertEquals(Push.REG_ID, in.get("token"));

		AppRun.click(main, "НАСТРОЙКИ");
		AppRun.idle(300);
		ListView list = ((PullToRefresh) main.findViewById(R.id.listView_main)).getListView();
		// Clicks each adapter row that is the notifications settings group; the activity this
		// starts is then picked up by follow.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof DataSettingGroup && GenreSettings.ID_NOTIFICATIONS.equals(((DataSettingGroup) list.getAdapter().getItem(i)).getId()))
				list.performItemClick(null, i, 0);
		Activity settings = AppRun.follow(main, 5000);
		AppRun.shot(settings, "notifications");
		check(settings.getWindow().getDecorView(), "Уведомления").performClick();
		// Waits for a record after the first, then checks the newest one.
		AppRun.waitFor(() -> pushes.size() > 1, 10000);
		Map<String, String> out = pushes.get(pushes.size() - 1);
		assertEquals("out", out.get("kind"));
		assertEquals(Push.REG_ID, out.get("token"));
		assertTrue(out.toString(), !out.containsKey("level"));
	}

	/** The check box of the settings row that shows text. */
	static View check(View v, String text) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			if (c instanceof android.widget.TextView && text.equals(((android.widget.TextView) c).getText().toString()) && v.findViewById(R.id.frame_settingcheckclick) != null)
				return v.findViewById(R.id.frame_settingcheckclick);
			View f = check(c, text);
			if (f != null)
				return f;
		}
		return null;
	}
}
