/*
 * Drives the app from launch into an article, opens the share dialog from the content bar's social
 * icon and checks its labels, then follows the two routes the dialog offers. The last item sends
 * an ACTION_SEND intent with the title and an article link. A network item chosen from the photo
 * viewer opens a sharing screen that signs in and posts to the test server. The helper share
 * clicks the icon and returns the latest recorded dialog, names reads each row's first child text,
 * and photo searches the view tree for a tappable visible image. The labels read at the start are
 * reused as click indexes and compared with a standalone article's dialog.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.activity.ActivityOneArticle;
import ua.com.belrolia.R;

/** The share icons list the networks and other apps; other apps get the text, a network signs in and posts a photo's short link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/**
	 * Title of a served article; it opens the article and is also the expected start of the shared
	 * text.
	 */
	static final String TITLE = "Парламент принял закон об электронной подписи";

	@Test
	public void sharesToOtherAppsAndToANetwork() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity content = AppRun.openArticle(main, TITLE);
		AlertDialog dialog = share(content);
		List<String> names = names(dialog);
		assertEquals("[Facebook, Twitter, ВКонтакте, Google+, Другие приложения]", names.toString());
		// The row index is looked up by label rather than written as a number, so the click
		// follows the label list read above.
		shadowOf(dialog).clickOnItem(names.indexOf("Другие приложения"));
		Intent send = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text must be the title, a blank line, then the test server's base URL and
		// /news/; the rest of the link is not checked, and the message argument prints the actual
		// text on failure.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(TITLE + "\n\n" + AppRun.server().baseUrl() + "/news/"));

		// The image may not be in the view tree right away, so the search is repeated until a
		// clickable on-screen image view appears, for up to 10 seconds.
		AppRun.waitFor(() -> photo(content.getWindow().getDecorView()) != null, 10000);
		photo(content.getWindow().getDecorView()).performClick();
		Activity viewer = AppRun.follow(content, 5000);
		viewer.findViewById(R.id.icon_photosocial).performClick();
		AppRun.idle(100);
		// The photo viewer's dialog is taken as the latest dialog, and the indexes from the
		// article's dialog are reused, so both dialogs must list the networks in the same order.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(names.indexOf("Facebook"));
		Activity sharing = AppRun.follow(viewer, 5000);
		sharing.findViewById(R.id.frame_share_account).performClick();
		AppRun.waitFor(() -> AppRun.texts(sharing).contains("Тестовый пользователь facebook"), 10000);
		assertTrue(AppRun.texts(sharing).toString(), AppRun.texts(sharing).contains("Facebook"));
		((EditText) sharing.findViewById(R.id.edit_share_comment)).setText("Важно");
		AppRun.shot(sharing, "share");
		sharing.findViewById(R.id.image_share_post).performClick();
		AppRun.waitFor(() -> !AppRun.server().socialPosts().isEmpty(), 10000);
		Map<String, String> post = AppRun.server().socialPosts().get(0);
		assertEquals("facebook", post.get("network"));
		assertEquals("Тестовый пользователь facebook", post.get("user"));
		assertEquals("Важно", post.get("message"));
		// Only the first line of the posted link is used as the key into the server's link table,
		// and its target must start with the image path under the base URL.
		String link = post.get("link").split("\n")[0];
		assertTrue(AppRun.server().links().get(link), AppRun.server().links().get(link).startsWith(AppRun.server().baseUrl() + "/img/p1001_450x450"));
		AppRun.waitFor(() -> "Опубликовано".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("Опубликовано", ShadowToast.getTextOfLatestToast());

		// A second article is opened directly through ActivityOneArticle with a link extra,
		// bypassing the main list, and its share dialog must list the same names.
		Activity one = Robolectric.buildActivity(ActivityOneArticle.class, new Intent().putExtra("link", "ua.com.belrolia://article?id=1002")).setup().get();
		AppRun.waitFor(() -> one.findViewById(R.id.icon_contentsocial).isShown(), 10000);
		assertEquals(names, names(share(one)));
	}

	/**
	 * Inflates each adapter row with no recycled view and reads the text of its first child; this
	 * needs every row to be a ViewGroup whose first child is a TextView, and otherwise the casts
	 * throw ClassCastException.
	 */
	static List<String> names(AlertDialog dialog) {
		List<String> names = new ArrayList<String>();
		ListAdapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			names.add(((TextView) ((ViewGroup) items.getView(i, null, dialog.getListView())).getChildAt(0)).getText().toString());
		return names;
	}

	/**
	 * Depth-first search that returns the first VovaImageView with a click listener and some part
	 * visible on screen, or null; a matching child subtree is searched twice, once to test it and
	 * once to return the result.
	 */
	static View photo(View v) {
		if (v instanceof ru.ixviria.ui.VovaImageView && v.hasOnClickListeners() && v.getGlobalVisibleRect(new android.graphics.Rect()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (photo(((ViewGroup) v).getChildAt(i)) != null)
				return photo(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/**
	 * Clicks the social icon, waits 100 ms through AppRun.idle, then returns the most recent
	 * dialog Robolectric recorded, which is an older dialog if the click opened none.
	 */
	static AlertDialog share(Activity content) throws Exception {
		content.findViewById(R.id.icon_contentsocial).performClick();
		AppRun.idle(100);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}
}
