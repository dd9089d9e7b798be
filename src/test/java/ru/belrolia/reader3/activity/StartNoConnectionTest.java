/*
 * Starts the app with the handshake URL pointing at a local port where nothing listens, then
 * checks that the start screen finishes within 20 s and that the last toast is the no-connection
 * text.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Loader;
import ua.com.belrolia.R;

/** Start with the news server down: the no-connection toast, and the app finishes. */
@RunWith(RobolectricTestRunner.class)
public class StartNoConnectionTest {

	@Test
	public void withTheServerDownTheAppSaysSoAndFinishes() throws Exception {
		int port;
		// Port 0 makes the system choose a free port; the socket closes at the end of the block,
		// so a connection to that port is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Loader.HANDSHAKE is static, so it must be set before launch for the start screen to use
		// it.
		Loader.HANDSHAKE = "http://127.0.0.1:" + port + "/app/android/handshake.json";
		ActivityStart start = AppRun.launch();
		assertTrue("the start screen did not finish", AppRun.waitFor(start::isFinishing, 20000));
		assertEquals(AppRun.app().getString(R.string.widget_no_connect), ShadowToast.getTextOfLatestToast());
	}
}
