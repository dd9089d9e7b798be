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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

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
		}
		return server;
	}

	/** Runs the main looper for about ms, letting the app's worker threads post their results. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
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

	public static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
