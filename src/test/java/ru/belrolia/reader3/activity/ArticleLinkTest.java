/*
 * Checks what happens when an article link is tapped. A link to another article opens
 * ActivityOneArticle with a history stack, a link to a web page loads it in that activity's
 * WebView, and an id with no article finishes the activity with a toast. The PageWebView shadow
 * fetches the page on its own thread and posts onPageFinished to the main looper, so the test can
 * wait for the bar to show the page's title. tapLink, find and texts locate a link's text in the
 * article list and turn it into a tap at that character's window position.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** A link in an article opens the linked article, with the history panel, or the web page in the internal browser; an unknown id is reported. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ArticleLinkTest.PageWebView.class)
public class ArticleLinkTest {

	@Test
	public void linksOpenArticlesAndPages() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("ЭКОНОМИКА"), 20000);
		AppRun.click(main, "ЭКОНОМИКА");
		Activity content = AppRun.openArticle(main, "Цены на бензин остались без изменений");
		tapLink(content, "курс рубля");
		ActivityOneArticle one = (ActivityOneArticle) AppRun.follow(content, 5000);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(one).contains("Курс рубля укрепился на открытии торгов"), 10000));
		// Swiping left to right brings in the panel whose ui_stack lists the section and then each
		// article opened, oldest first.
		AppRun.swipe(one, false);
		AppRun.shot(one, "link_stack");
		assertEquals(Arrays.asList("ЭКОНОМИКА", "Цены на бензин остались без изменений", "Курс рубля укрепился на открытии торгов"), texts(one.ui_stack));
		// Tapping the bar closes the linked article; the covered content screen is then brought
		// back by hand with AppRun.resume.
		one.findViewById(R.id.ui_barcontent).performClick();

		AppRun.resume(content);
		// tapLink searches every shown view, so the web link is looked for on whatever page the
		// swipe leaves showing.
		AppRun.swipe(content, true);
		tapLink(content, "на сайте редакции");
		ActivityOneArticle web = (ActivityOneArticle) AppRun.follow(content, 5000);
		assertTrue(AppRun.waitFor(() -> "В Москве открылся новый технопарк".equals(bar(web)), 10000));
		// The link resolves to a page under the stub server's own address, which the shadow then
		// fetches over HTTP.
		assertEquals(AppRun.server().baseUrl() + "/news/1013.html", shadowOf(web.webview).getLastLoadedUrl());
		AppRun.shot(web, "link_page");

		// a link to an article that is neither stored nor on the server
		ActivityOneArticle none = Robolectric.buildActivity(ActivityOneArticle.class, new Intent(content, ActivityOneArticle.class).putExtra("link", "ua.com.belrolia://article?id=9999")).setup().get();
		// An unknown id makes the activity finish itself, so waitFor polls isFinishing while the
		// lookup runs.
		assertTrue(AppRun.waitFor(() -> none.isFinishing(), 10000));
		assertEquals(content.getString(R.string.article_not_found), ShadowToast.getTextOfLatestToast());
	}

	static String bar(Activity a) {
		// Reads the text of the bar's first child, which is cast to TextView.
		return ((TextView) ((ViewGroup) a.findViewById(R.id.ui_barcontent)).getChildAt(0)).getText().toString();
	}

	/** The user scrolls the article until the text with the link is at the top, then taps the link. */
	static void tapLink(Activity a, String text) throws InterruptedException {
		TextView v = find(a.getWindow().getDecorView(), text);
		// The matched TextView must be a direct child of the article's ListView, or this cast
		// fails.
		ListView page = (ListView) v.getParent();
		// Putting the row at the top keeps it on screen so its window position is real; the 100 ms
		// idle lets the list lay it out first.
		page.setSelectionFromTop(page.getPositionForView(v), 0);
		AppRun.idle(100);
		// Adding 1 aims one character into the link rather than at its left edge; find guarantees
		// the text occurs in v, so indexOf is at least 0.
		int start = v.getText().toString().indexOf(text) + 1;
		Layout l = v.getLayout();
		int line = l.getLineForOffset(start);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// x is the character's offset in the layout plus padding and window position; y is its
		// line's middle. For example, a line spanning 40 to 80 px in a view at y 300 with 10 px
		// top padding gives y = 300 + 10 + 60 = 370.
		float x = at[0] + v.getTotalPaddingLeft() + l.getPrimaryHorizontal(start), y = at[1] + v.getTotalPaddingTop() + (l.getLineTop(line) + l.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs the click handling that the touch posted, so follow can then see the intent
		// it started.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search that returns only shown TextViews but, unlike AppRun.shown, descends into
	 * hidden groups; a matching child is searched twice, once to test and once to return.
	 */
	static TextView find(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text) != null)
				return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	/**
	 * Collects the text of every TextView under v, shown or not, in child order, so the ui_stack
	 * assertion depends on the panel's child order.
	 */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The host's web engine: loads the page over HTTP and reports its title when loaded. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * The shadowed WebView, handed to the client's onPageFinished.
		 */
		@RealObject
		WebView real;
		/**
		 * Written by the loader thread and read on the main thread; it is null before the first
		 * load ends and empty if the fetch fails.
		 */
		String title;

		@Implementation
		protected void loadUrl(String url) {
			// Calling super records the URL, which is what getLastLoadedUrl returns.
			super.loadUrl(url);
			new Thread(() -> {
				try (InputStream in = new URL(url).openStream()) {
					// With (?s), the dot spans line breaks, so only the text between <title> and
					// </title> is kept; if a page has no title element, the whole body is kept.
					title = new String(in.readAllBytes(), "UTF-8").replaceAll("(?s).*<title>(.*?)</title>.*", "$1");
				} catch (Exception e) {
					title = "";
				}
				// Posting to the main looper lets the tests' step loop run the callback after
				// title has already been set.
				new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(real, url));
			}).start();
		}

		@Implementation
		protected String getTitle() {
			return title;
		}
	}
}
