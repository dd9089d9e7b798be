package ru.belrolia.reader3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import dordanex.HttpJob;
import ru.belrolia.reader3.activity.ActivityStart;
import stubserver.StubServer;

/**
 * Runs the app on its host, Robolectric, the way its users start it: from the launcher activity, against the stub
 * news server, which is the HTTP proxy of every outside host the code names (127.0.0.1 is reached directly). Each
 * screen can be written as a PNG with its visible texts under target/screens.
 */
public class AppRun {

	static StubServer server;
	static int shots;

	public static StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
			String port = server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxFactory.class.getName());
			// HttpJob's Apache client ignores http.proxyHost: its route parameter points it at the stub.
			Method client = HttpJob.class.getDeclaredMethod("client");
			client.setAccessible(true);
			((HttpClient) client.invoke(null)).getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", Integer.parseInt(port)));
		}
		return server;
	}

	/** Runs the main looper for about ms (its clock going with the real one), letting the app's worker threads post their results. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The main looper's clock goes 20 ms on; the tasks then due run, at most 1000 (a task that posts itself at once, as an animation does, would run for ever while the clock stood). */
	static void step() {
		org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			if (Boolean.TRUE.equals(condition.call()))
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts ActivityStart and returns it; the start sequence runs on the app's worker. */
	public static ActivityStart launch() throws Exception {
		server();
		return Robolectric.buildActivity(ActivityStart.class).setup().get();
	}

	/** Waits for the activity that from starts next and brings it up as Android would; null if none. */
	public static Activity follow(Activity from, long ms) throws Exception {
		final List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null)
				started.add(i);
			return !started.isEmpty();
		}, ms);
		if (started.isEmpty())
			return null;
		Intent intent = started.get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		idle(200);
		return a;
	}

	/** The texts of the shown TextViews of the activity's window. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Writes the activity's screen as target/screens/NN_name.png and its visible texts as NN_name.txt. */
	public static void shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		File dir = new File("target/screens");
		dir.mkdirs();
		String base = String.format("%02d_%s", ++shots, name);
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		try (FileWriter w = new FileWriter(new File(dir, base + ".txt"))) {
			for (String t : texts(a))
				w.write(t + "\n");
		}
	}

	/** Android's SAX parsers report local names, the JVM's only when namespace aware: the host's behaviour here. */
	public static class NamespaceAwareSaxFactory extends SAXParserFactory {
		final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

		public NamespaceAwareSaxFactory() {
			jdk.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jdk.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jdk.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jdk.getFeature(name);
		}
	}

	/** Taps the row of the article titled title in the main screen's list and brings up the article screen. */
	public static Activity openArticle(Activity main, String title) throws Exception {
		android.widget.ListView list = ((dordanex.PullToRefresh) main.findViewById(ua.com.belrolia.R.id.listView_main)).getListView();
		waitFor(() -> row(list, title) >= 0, 20000);
		list.performItemClick(null, row(list, title), 0);
		Activity content = follow(main, 10000);
		waitFor(() -> texts(content).contains(title), 10000);
		return content;
	}

	/** Opens the main screen's menu with its button (unless it is open) and taps the section named name (as written there). */
	public static void openSection(Activity main, String name) throws Exception {
		android.widget.ListView list = ((dordanex.PullToRefresh) main.findViewById(ua.com.belrolia.R.id.listView_main)).getListView();
		waitFor(() -> row(list, null) >= 0, 20000);
		waitDrawn(main, () -> false, 400);
		View section = null;
		for (View v : views(main, TextView.class))
			if (name.equals(((TextView) v).getText().toString()))
				section = (View) v.getParent();
		int[] at = new int[2];
		View row = section;
		row.getLocationInWindow(at);
		if (at[0] < 0)
			tap(main, main.findViewById(ua.com.belrolia.R.id.image_mainback));
		waitDrawn(main, () -> { row.getLocationInWindow(at); return at[0] >= 0; }, 2000);
		waitDrawn(main, () -> false, 300);
		int h = main.getWindow().getDecorView().getHeight();
		if (at[1] + row.getHeight() > h * 3 / 4)
			drag(main, at[0] + 10, h * 3 / 4, at[0] + 10, h * 3 / 4 - (at[1] - h / 2));
		tap(main, section);
	}

	/** A finger drag from (x0, y0) to (x1, y1) in ten steps, held there before it lifts (no fling). */
	public static void drag(Activity a, float x0, float y0, float x1, float y1) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 410, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
		idle(50);
	}

	static int row(android.widget.ListView list, String title) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof ru.belrolia.reader3.data.DataArticle && (title == null || title.equals(((ru.belrolia.reader3.data.DataArticle) list.getAdapter().getItem(i)).title)))
				return i;
		return -1;
	}

	/** A finger tap at the middle of v, given to the activity's window as a user's touch. */
	public static void tap(Activity a, View v) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		tap(a, l[0] + v.getWidth() / 2f, l[1] + v.getHeight() / 2f);
	}

	public static void tap(Activity a, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the shown text's nearest clickable view (a menu row, a button), as a tap on it would. */
	public static void click(Activity a, String text) {
		View v = shown(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		click(a, v);
	}

	/** Clicks v and lets what it starts play out on screen for 400 ms (the window drawn every frame, as a display would). */
	public static void click(Activity a, View v) {
		v.performClick();
		View root = a.getWindow().getDecorView();
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int t = 0; t < 400; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(c);
		}
	}

	/** A finger put in the top quarter of v, drawn 400 px down and lifted, given to the activity's window: a pull to refresh. */
	public static void pull(Activity a, View v) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		float x = l[0] + v.getWidth() / 2f, y = l[1] + v.getHeight() / 4f;
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 21; i++)
			a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, x, y + Math.min(i, 20) * 20, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown TextView of v's tree whose text is text, or null. */
	public static View shown(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Taps the row of the main screen's list whose item's toString() is item (a settings group's id) and brings up the screen it opens. */
	public static Activity openItem(Activity main, String item) throws Exception {
		android.widget.ListView list = ((dordanex.PullToRefresh) main.findViewById(ua.com.belrolia.R.id.listView_main)).getListView();
		int i = 0;
		while (!item.equals(String.valueOf(list.getAdapter().getItem(i))))
			i++;
		list.performItemClick(null, i, 0);
		return follow(main, 10000);
	}

	/** The row view made for the setting named name on a settings screen (the drag-sort list wraps each row in a view of its own). */
	public static View settingRow(Activity a, String name) {
		View v = shown(a.getWindow().getDecorView(), name);
		while (!(v.getParent().getParent() instanceof android.widget.ListView))
			v = (View) v.getParent();
		return v;
	}

	/** The user leaves the app and starts it again from the launcher; as on a device the process, and so its statics, live on. */
	public static Activity restart(Activity main) throws Exception {
		main.finish();
		idle(2500);
		return follow(launch(), 20000);
	}

	/** Brings a covered activity back to the front once the one above it has finished, as Android does. */
	public static void resume(Activity a) throws InterruptedException {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
		idle(300);
	}

	/** A finger drawn across the middle of the screen, right to left (to the next page) or left to right; then the pages settle while the screen is drawn frame by frame. */
	public static void swipe(Activity a, boolean next) {
		View root = a.getWindow().getDecorView();
		float y = root.getHeight() / 2f, x = root.getWidth() * (next ? 0.9f : 0.1f), step = root.getWidth() * (next ? -0.08f : 0.08f);
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++)
			a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, x + Math.min(i, 10) * step, y, 0));
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			root.draw(frame);
		}
	}

	/** waitFor, drawing a frame of the activity's window at each step as a screen would: Robolectric draws none, and scrolls and view animations run on them. */
	public static boolean waitDrawn(Activity a, Callable<Boolean> condition, long ms) throws Exception {
		Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, a.getWindow().getDecorView().getWidth()), Math.max(1, a.getWindow().getDecorView().getHeight()), Bitmap.Config.ARGB_8888));
		return waitFor(() -> {
			a.getWindow().getDecorView().draw(frame);
			return condition.call();
		}, ms);
	}

	/** The shown views of the activity's window that are of class c. */
	public static List<View> views(Activity a, Class<?> c) {
		List<View> out = new ArrayList<View>();
		views(a.getWindow().getDecorView(), c, out);
		return out;
	}

	static void views(View v, Class<?> c, List<View> out) {
		if (v.isShown() && c.isInstance(v))
			out.add(v);
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), c, out);
	}

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
