/*
 * Checks the retry limit of GenresAdapterCallback. With the attempts counter set to -2, two Posts
 * with null data each reach the callback's Init, counted as a retry, and never NotSuccess. A third
 * Post reports NotSuccess instead. The genre stub returns no views or text, so nothing is built.
 */
package dordanex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenresAdapterCallbackTest
{
	@Test
	public void failedLoadRetriesWhileAttemptsUnderLimitThenReports()
	{
		final int[] retries = {0}, failures = {0};
		Vova.GenresData.IViewList callback = new Vova.GenresData.IViewList()
		{
			// a throwing Init makes ViewList return before it loads anything
			public void Init(AbstractGenre genre, String article_id, Boolean is_update) { retries[0]++; throw new IllegalStateException(); }
			public void AddSuccess(AbstractGenre genre, String article_id, Boolean is_update) { }
			public void Success(AbstractGenre genre, BaseAdapter adapter, String article_id, Boolean is_update) { }
			public void NotSuccess(AbstractGenre genre, String article_id, Boolean is_update) { failures[0]++; }
		};
		AbstractGenre<AbstractData> genre = new AbstractGenre<AbstractData>("t", null, null, null, false)
		{
			protected View GetContent(Context context, AbstractData d) { return null; }
			public View GetItem(Context context, View vw, AbstractData d) { return null; }
			public CharSequence GetNoDataText() { return ""; }
			public Boolean IsBannerViewer() { return false; }
			public Boolean IsUpdatable() { return false; }
		};
		GenresAdapterCallback adapterCallback = new GenresAdapterCallback(
				new PullToRefresh(RuntimeEnvironment.getApplication()), 0, 0, genre, false, callback, "t");

		// The counter is static and shared, so the test sets it itself; from -2 it allows two
		// retries, as the asserts below show.
		Vova.GenresData.attempts = -2;
		adapterCallback.Post(null);
		adapterCallback.Post(null);
		assertEquals(2, retries[0]);
		assertEquals(0, failures[0]);

		// At the limit the callback reports failure instead of retrying, so retries stays at 2.
		adapterCallback.Post(null);
		assertEquals(2, retries[0]);
		assertEquals(1, failures[0]);
	}
}
