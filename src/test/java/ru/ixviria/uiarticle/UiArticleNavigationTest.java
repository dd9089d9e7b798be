/*
 * Checks that WaitingFor stores a token's target in a persistent setting and that Get returns its
 * type, part and comment id while returning null for unknown tokens. RemoveDelayed must drop the
 * entry only once the main looper's clock has moved ten seconds: after nine seconds it is still
 * present.
 */
package ru.ixviria.uiarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ixviria.main.ReaderApplication;
import ru.ixviria.main.SettingHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class UiArticleNavigationTest {

	@Test
	public void tokenKeepsItsTargetPersistedUntilRemovedTenSecondsAfterUse() {
		UiArticleNavigation.WaitingFor("tok1", "url", "http://site/a.jpg", "c7");

		// A separate SettingSingle on SETTING_KEYS reads the stored map, which shows the entry was
		// written under that key.
		HashMap<String, UiArticleNavigation.DataNav> stored = new SettingHelper.SettingSingle<HashMap<String, UiArticleNavigation.DataNav>>(
				UiArticleNavigation.SETTING_KEYS, new HashMap<String, UiArticleNavigation.DataNav>()).Get();
		assertEquals("c7", stored.get("tok1").comment_id);
		UiArticleNavigation.DataNav nav = UiArticleNavigation.Get("tok1");
		assertEquals("url", nav.part_type);
		assertEquals("http://site/a.jpg", nav.part);
		assertNull(UiArticleNavigation.Get("other"));

		UiArticleNavigation.RemoveDelayed("tok1");
		// Nine seconds and then one more place the check on either side of the ten-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertNotNull(UiArticleNavigation.Get("tok1"));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertNull(UiArticleNavigation.Get("tok1"));
	}
}
