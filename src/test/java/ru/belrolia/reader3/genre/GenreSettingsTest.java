package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataHandshake;
import ru.ixviria.main.ReaderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class GenreSettingsTest {

	@Test
	public void afterResetEverySettingHasItsDefault() throws Exception {
		Field self = Loader.class.getDeclaredField("self");
		self.setAccessible(true);
		Loader loader = new Loader();
		self.set(null, loader);
		DataHandshake hs = new DataHandshake();
		hs.feed_groups = new ArrayList<DataHandshake.DataFeedGroup>();
		loader.SetHandshake(hs);
		GenreSettings settings = loader.GetSettings();
		String[][] changed = { { GenreSettings.ID_NET, GenreSettings.ID_BLACKSCREEN, "true" }, { GenreSettings.ID_NET, GenreSettings.ID_UPDATE_ON_FEED_OPEN, "false" },
				{ GenreSettings.ID_NET, GenreSettings.ID_FONT, GenreSettings.VERY_LARGE_FONT }, { GenreSettings.ID_NOTIFICATIONS, GenreSettings.ID_NOTIFICATIONS, "false" },
				{ GenreSettings.ID_MY_NEWS, GenreSettings.ID_MY_NEWS_COUNT, "7" }, { GenreSettings.ID_MEDIA, GenreSettings.ID_IMAGERES, GenreSettings.NO_DOWNLOAD } };
		for (String[] c : changed)
			settings.GetValue(c[0], c[1]).value = c[2];
		settings.Save();

		settings.SetDefault();

		String[] defaults = { "false", "true", GenreSettings.MEDIUM_FONT, "true", "3", GenreSettings.MEDIUM };
		for (int i = 0; i < changed.length; i++)
			assertEquals(changed[i][1], defaults[i], settings.GetValue(changed[i][0], changed[i][1]).value);
		self.set(null, null);
	}
}
