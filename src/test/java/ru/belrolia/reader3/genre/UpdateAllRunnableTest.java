/*
 * Runs UpdateAllRunnable over two section names, one not registered. The run gets past the missing
 * one and reaches the registered section, which records that it was asked whether it can update.
 * Static loader and full-update state is set before the run and partly restored after it.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dordanex.AbstractGenre;
import dordanex.Vova;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.ixviria.main.ReaderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class UpdateAllRunnableTest {

	@Test
	public void aSectionThatIsGoneIsSkippedAndTheNextOneUpdated() throws Exception {
		// Replaces Loader's private static instance with a fresh one by reflection; the test sets
		// it back to null at the end.
		Field self = Loader.class.getDeclaredField("self");
		self.setAccessible(true);
		self.set(null, new Loader());
		final boolean[] asked = {false};
		// Only "Спорт" is registered, so "Удалённая" has no section.
		Vova.GenresData.ClearList();
		Vova.GenresData.Add("Спорт", new AbstractGenre<DataArticle>("articles", null, "articles", null, false) {
			@Override
			protected View GetContent(Context context, DataArticle d) { return null; }
			@Override
			public View GetItem(Context context, View vw, DataArticle d) { return null; }
			@Override
			public CharSequence GetNoDataText() { return ""; }
			@Override
			public Boolean IsBannerViewer() { return false; }
			@Override
			public Boolean IsUpdatable() {
				// Records that the runnable reached this section; returning false declines the
				// update.
				asked[0] = true;
				return false;
			}
		});
		// Static full-update state: running, step 0, two sections in all.
		GenreArticle.IsFullupdating = true;
		GenreArticle.num_updateall_current = 0;
		GenreArticle.num_updateall_genrecount = 2;

		new UpdateAllRunnable(new ArrayList<String>(Arrays.asList("Удалённая", "Спорт")), new Handler(Looper.getMainLooper())).run();
		// run() executes on the test thread; idling the main looper then runs whatever it posted
		// to the handler.
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one step is counted once the posted work has run.
		assertEquals(1, GenreArticle.num_updateall_current);
		assertTrue(asked[0]);
		// Restores the flag and the loader field so later tests start clean.
		GenreArticle.IsFullupdating = false;
		self.set(null, null);
	}
}
