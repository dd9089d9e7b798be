/*
 * Exercises the article screen against a stub server. A test DataParser fetches one article's JSON
 * by the number in its URL and turns it into title, image, video, text, embedded-post, related and
 * spacer items. A test comments engine opens a dialog and posts whatever is typed. The test
 * renders article 1041 and likes and comments on its photo. It then opens the photo viewer to
 * check zoom, save, copy, share and swipe-to-close, and finally switches to article 1071 and waits
 * for its video thumbnail. Const and ConstComments hold static hooks, so they are set before the
 * view is created.
 */
package ru.ixviria.uiarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.ui.PhotoViewImageZoomable;
import ru.ixviria.comments.Comments;
import ru.ixviria.comments.ConstComments;
import ru.ixviria.common.Starter;
import ru.ixviria.main.R;
import ru.ixviria.main.ReaderApplication;
import ru.ixviria.main.SettingHelper;
import ru.ixviria.ui.UiImageComment;
import ru.ixviria.ui.UiYoutube;
import ru.ixviria.ui.VovaImageView;
import ru.ixviria.ui.item.*;
import stubserver.StubServer;

/** A host of the article view (issue 12): its parser of the stub server's articles, its comments engine, an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class, qualifiers = "w360dp-h2400dp")
public class ArticleHostTest {

	/**
	 * Custom event id sent through SettingHelper. Download fires it with the part, and handler
	 * reloads the view whose url equals that part.
	 */
	static final Integer EVENT_RETRY = 7710001;
	/**
	 * Records the engine's Save and Copy calls in the order they happen.
	 */
	final List<String> saved = new ArrayList<String>();
	StubServer server;

	/**
	 * Returns the articles API's response to query as UTF-8 text, and throws on any network or URL
	 * error.
	 */
	String get(String query) throws Exception {
		return IOUtils.toString(new URL(server.baseUrl() + "/api/articles.json?" + query), "UTF-8");
	}

	/** Articles are read on the view's worker (GetArticle), so nothing is downloaded ahead; a retry sets the article again. */
	class Parser implements Const.DataParser {
		public void Share(Context ctx, String part) { Starter.ShareToOtherApps(ctx, part); }
		public void Download(String part) { SettingHelper.Event(EVENT_RETRY, part); }
		public void Favorite(String part) {}
		public boolean IsDownloaded(String part) { return true; }
		public void ClearCache(String part) {}
		public void onLoadDataSync(String part, String response) {}

		public String GetArticle(String part) {
			try {
				// The regex keeps only the digits before .html, so .../news/1041.html becomes
				// id%5B%5D=1041, which is id[] URL-encoded. Any exception returns null instead of
				// a body.
				return get("id%5B%5D=" + part.replaceAll(".*/(\\d+)\\.html", "$1"));
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Builds the items in display order. Any parse or network error is printed and ends the
		 * build, and the items made so far are returned, possibly none.
		 */
		public ArrayList<Item> GetItems(UiArticleView ui, String part, String response) {
			ArrayList<Item> items = new ArrayList<Item>();
			try {
				// Only the first article of the response is used.
				JSONObject a = new JSONObject(response).getJSONArray("articles").getJSONObject(0);
				TextItem title = new TextItem(ui, a.getString("title"));
				title.is_title = true;
				items.add(title);
				JSONArray enc = a.getJSONArray("enclosure");
				// An enclosure whose type starts with image/ becomes a 640x480 image item built
				// from its id. Any other enclosure becomes a video item only if its url contains
				// youtube; the rest are skipped.
				for (int i = 0; i < enc.length(); i++)
					if (enc.getJSONObject(i).getString("type").startsWith("image/"))
						items.add(new ImageItem(ui, server.baseUrl() + "/img/" + enc.getJSONObject(i).getString("id") + "_640x480.png", 640, 480));
					else if (enc.getJSONObject(i).optString("url").contains("youtube"))
						items.add(new YoutubeItem(ui, enc.getJSONObject(i).getString("url")));
				String text = a.getString("fulltext");
				// Splits fulltext around each iframe whose src contains instagram. The text before
				// each match becomes a text item, the src becomes an embed item, and at moves past
				// the match.
				Matcher m = Pattern.compile("<iframe src=\"([^\"]*instagram[^\"]*)\"[^>]*></iframe>").matcher(text);
				int at = 0;
				for (; m.find(); at = m.end()) {
					items.add(new TextItem(ui, text.substring(at, m.start())));
					items.add(new InstagramItem(ui, m.group(1)));
				}
				// The text after the last match, or the whole text if there was no match, closes
				// the body.
				items.add(new TextItem(ui, text.substring(at)));
				RelatedItem related = new RelatedItem(ui);
				// A second request gets three articles from the article's first category for the
				// related block, each with a 200x200 image URL.
				JSONArray more = new JSONObject(get("limit=3&category%5B%5D=" + a.getJSONArray("categories").getString(0))).getJSONArray("articles");
				for (int i = 0; i < more.length(); i++)
					related.Add(more.getJSONObject(i).getString("title"), server.baseUrl() + "/img/" + more.getJSONObject(i).getString("id") + "_200x200.png",
							more.getJSONObject(i).getString("link"));
				items.add(related);
				items.add(new SpaceItem(ui, 50));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return items;
		}

		/**
		 * A retry event carrying this view's own url reloads it. After EVENT_ON_LOAD, the
		 * article's comment node is requested.
		 */
		public void handler(UiArticleView ui, Integer event, Object param) {
			if (event.equals(EVENT_RETRY) && param.equals(ui.url))
				ui.Set(ui.url);
			else if (event.equals(UiArticleView.EVENT_ON_LOAD))
				Comments.requestNode(ui.url);
		}
	}

	/** Signed in as u7; the comments screen is a dialog that sends what is typed. */
	class Engine implements ConstComments.ICommentsEngine {
		/**
		 * comment_id is not used. The positive button posts the typed text for the same article,
		 * type and image through Comments.requestAddComment.
		 */
		public void requestComments(Context c, final String image, final String q_type, final String article, String comment_id) {
			final EditText edit = new EditText(c);
			new AlertDialog.Builder(c).setView(edit).setPositiveButton("Отправить", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					Comments.requestAddComment(article, null, edit.getText().toString(), q_type, image);
				}
			}).show();
		}
		public void requestAuth(Context c) {}
		public void Save(Context c, String url) { saved.add("save " + url); }
		public void Copy(Context c, String url) { saved.add("copy " + url); }
		public void Share(Context c, String url) { Starter.ShareToOtherApps(c, url); }
		public String token() { return "u7"; }
		public String user_name() { return "Читатель u7"; }
		public String user_id() { return "u7"; }
	}

	/**
	 * Returns v itself if it is an instance of c. Otherwise it returns the first match found
	 * depth-first among v's children, or null if there is none.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		for (int i = 0; v instanceof ViewGroup && !c.isInstance(v) && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return c.isInstance(v) ? c.cast(v) : null;
	}

	@Test
	public void articleRendersWithCommentsLikesAndPhotoViewer() throws Exception {
		server = StubServer.start(0);
		Const.DATA_PARSER = new Parser();
		Const.COLOR_BACKGROUND = 0xffffffff;
		ConstComments.ENGINE = new Engine();
		ConstComments.URL = server.baseUrl() + "/comments/";
		UiImageComment.IS_ONLY_IMAGE_OPERATIONS = false;
		// Thumbnail and watch URLs point at the stub server, and %s takes the video id.
		UiYoutube.URL_THUMBNAIL = server.baseUrl() + "/img/youtube/%s/480x270.png";
		UiYoutube.URL_WATCH = server.baseUrl() + "/youtube/watch?v=%s";
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UiArticleView ui = new UiArticleView(activity);
		activity.setContentView(ui);
		String url = server.baseUrl() + "/news/1041.html";
		ui.Set(url);

		// Waits up to 10 s for both the text avantgarde_museum and the article's comment node, so
		// the items and the comments request have both finished.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(activity).contains("avantgarde_museum") && Comments.getNode(url) != null, 10000));
		List<String> texts = AppRun.texts(activity);
		assertTrue(texts.containsAll(List.of("Музей открыл выставку русского авангарда", "Вход для школьников бесплатный.", "Курс рубля укрепился на открытии торгов")));
		VovaImageView photo = find(ui, VovaImageView.class);
		UiImageComment overlay = find(ui, UiImageComment.class);
		// Waits for the first image's bitmap and for its comments overlay to become visible.
		assertTrue(AppRun.waitFor(() -> photo.bitmap != null && overlay.getVisibility() == View.VISIBLE, 10000));

		// Like is clicked before the comment, so the like's request is posts()[0] and the
		// comment's is posts()[1].
		overlay.findViewById(R.id.image_commen_like).performClick();
		overlay.findViewById(R.id.image_commen_comment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), EditText.class).setText("Какой зал!");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TextView likes = overlay.findViewById(R.id.text_image_likes), comment = overlay.findViewById(R.id.text_image_comment);
		// The comment shows as the user name, a colon, a newline and then the text. The first
		// comment's id must no longer be preview, which means it has been replaced by the entry
		// the server returned.
		assertTrue(AppRun.waitFor(() -> server.posts().size() == 2 && "1".equals(likes.getText().toString())
				&& "Читатель u7:\nКакой зал!".equals(comment.getText().toString()) && !"preview".equals(Comments.getNode(url).comments.get(0).id), 10000));
		assertEquals("add_like", server.posts().get(0).get("op"));
		assertEquals("Какой зал!", server.posts().get(1).get("text"));

		photo.performClick();
		// The viewer is the activity started by clicking the photo.
		Activity viewer = AppRun.follow(activity, 5000);
		PhotoViewImageZoomable zoomable = viewer.findViewById(R.id.image_photoview);
		assertTrue(AppRun.waitFor(() -> zoomable.getDrawable() != null, 10000));
		// Each double tap switches the zoom, first to 3x and then back to 1x. Each scale is
		// checked after a one-second idle lets the change finish.
		for (float scale : new float[] { 3f, 1f }) {
			zoomable.performClick();
			zoomable.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(scale, zoomable.getScale(), 0.01f);
		}
		viewer.findViewById(R.id.icon_photosave).performClick();
		viewer.findViewById(R.id.icon_photocopy).performClick();
		// Save and copy both receive the full 640x480 URL of the photo, in that order.
		String image = server.baseUrl() + "/img/p1041_640x480.png";
		assertEquals(List.of("save " + image, "copy " + image), saved);
		viewer.findViewById(R.id.icon_photosocial).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		// The started intent is a chooser, and the intent it wraps carries the image URL as its
		// text.
		assertEquals(image, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		View root = viewer.getWindow().getDecorView();
		// A drag from 20 px above the bottom up to a third of the height must make the viewer
		// finish.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, root.getHeight() - 20 }, { MotionEvent.ACTION_MOVE, root.getHeight() - 100 },
				{ MotionEvent.ACTION_MOVE, root.getHeight() / 3 }, { MotionEvent.ACTION_UP, root.getHeight() / 3 } })
			root.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], root.getWidth() / 2, e[1], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(viewer.isFinishing());

		// Setting a new URL on the same view loads another article. For 1071 the test expects a
		// video view whose thumbnail loads.
		ui.Set(server.baseUrl() + "/news/1071.html");
		assertTrue(AppRun.waitFor(() -> find(ui, UiYoutube.class) != null && find(find(ui, UiYoutube.class), VovaImageView.class).bitmap != null, 10000));
	}
}
