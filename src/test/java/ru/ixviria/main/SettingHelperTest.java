/*
 * Tests SettingHelper through its static listener registry and its SettingSingle values. The first
 * test saves a gzip-flagged list under an id, checks that a bound listener received that id as the
 * event, then reads the list back through a fresh instance. The second test checks that Event
 * reaches only listeners still bound, in binding order, including one that unbinds itself inside
 * handle.
 */
package ru.ixviria.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class SettingHelperTest {

	@Test
	public void savedSettingIsReadBackByNewInstanceAndFiresItsEvent() {
		final Integer id = 424242;
		// A one-element array lets the anonymous listener write a result, since captured locals
		// must be effectively final.
		final Integer[] fired = new Integer[1];
		SettingHelper.IBinder binder = new SettingHelper.IBinder() {
			@Override
			public void handle(Integer event, Object param) {
				fired[0] = event;
			}
		};
		SettingHelper.Bind(binder);
		SettingHelper.SettingSingle<ArrayList<String>> setting = new SettingHelper.SettingSingle<ArrayList<String>>(id, new ArrayList<String>());
		setting.setGZIP(true);
		setting.Get().add("a");
		setting.Save();
		SettingHelper.Unbind(binder);
		// assertSame needs identity: 424242 lies outside the Integer cache, so the listener must
		// receive the very object passed in.
		assertSame(id, fired[0]);

		SettingHelper.SettingSingle<ArrayList<String>> again = new SettingHelper.SettingSingle<ArrayList<String>>(id, new ArrayList<String>());
		again.setGZIP(true);
		assertEquals(Arrays.asList("a"), again.Get());
	}

	@Test
	public void eventReachesBoundListenersOnlyEvenWhenOneUnbindsInHandle() {
		final List<String> got = new ArrayList<String>();
		SettingHelper.IBinder once = new SettingHelper.IBinder() {
			@Override
			public void handle(Integer event, Object param) {
				got.add("once " + param);
				SettingHelper.Unbind(this);
			}
		};
		SettingHelper.IBinder stay = new SettingHelper.IBinder() {
			@Override
			public void handle(Integer event, Object param) {
				got.add("stay " + param);
			}
		};
		SettingHelper.IBinder unbound = new SettingHelper.IBinder() {
			@Override
			public void handle(Integer event, Object param) {
				got.add("unbound " + param);
			}
		};
		SettingHelper.Bind(once);
		SettingHelper.Bind(stay);
		SettingHelper.Bind(unbound);
		// Bound and then removed before any event, so it must record nothing.
		SettingHelper.Unbind(unbound);
		SettingHelper.Event(1001, 1);
		// Once unbound itself during the first event, so only stay records this call, with param
		// 2.
		SettingHelper.Event(1001, "text", 2);
		SettingHelper.Unbind(stay);
		assertEquals(Arrays.asList("once 1", "stay 1", "stay 2"), got);
	}
}
