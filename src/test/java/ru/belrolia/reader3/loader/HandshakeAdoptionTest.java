/*
 * After app start, polls the handshake twice, once unchanged and once from a URL that serves the
 * articles list instead. The current handshake object must stay the same both times, and the
 * second poll must raise the handshake error event.
 */
package ru.belrolia.reader3.loader;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.S;
import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.SettingHelper;

/** A handshake polled again with the same datetime, or one that is invalid, does not replace the current one. */
@RunWith(RobolectricTestRunner.class)
public class HandshakeAdoptionTest {

	@Test
	public void anUnchangedOrInvalidHandshakeIsNotAdopted() throws Exception {
		AppRun.follow(AppRun.launch(), 20000);
		final LoaderHandshake loader = Loader.Self().GetHandshakeLoader();
		// is_update goes false once the launch poll has finished.
		assertTrue(AppRun.waitFor(() -> !loader.is_update, 20000));
		DataHandshake current = Loader.Self().GetHandshake();

		loader.GetUpdateSettingsAsync();
		assertTrue(AppRun.waitFor(() -> !loader.is_update, 20000));
		// Identity, not equality: the same datetime must keep the very same object.
		assertSame("same datetime", current, Loader.Self().GetHandshake());

		final boolean[] error = {false};
		// The listener ORs in each event, so the flag stays true once EVENT_HANDSHAKE_ERROR has
		// arrived.
		SettingHelper.Bind((event, param) -> error[0] |= event == S.EVENT_HANDSHAKE_ERROR);
		// Points the loader at the articles list, which is not a handshake.
		loader.setUrl(AppRun.server().baseUrl() + "/api/articles.json");
		loader.GetUpdateSettingsAsync();
		assertTrue(AppRun.waitFor(() -> error[0], 20000));
		assertSame("invalid", current, Loader.Self().GetHandshake());
	}
}
