/*
 * Tests the comments client against a local HttpServer on a free port. A like made without a token
 * is queued and sent once a token exists and the main looper runs a retry. The server's answer is
 * then cached as the node, marked with the user's like. A page url with its own query is sent
 * fully encoded. Reads that fail to parse must give their connections back.
 */
package ru.ixviria.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.ixviria.main.ReaderApplication;
import ru.ixviria.main.XMLExtension;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class CommentsTest {

	/**
	 * Returned by the fake engine; null until set, which keeps the like queued.
	 */
	String token;

	/** Runs main-looper work until the condition holds (at most 10 s). */
	static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// At most 200 rounds of 50 ms, idling the main looper each time, then a final check.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	@Test
	public void likeWithoutTokenIsQueuedAndSentOnRetry() throws Exception {
		final List<String> queries = new ArrayList<String>();
		// Port 0 lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Records the path and raw query so assertions see the encoding as sent.
				queries.add(ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery());
				// Every request gets the same node, with one like by "u1" on the image url. That
				// matches the engine's user_id, so isMyLike holds.
				byte[] b = ("{\"url\":\"http://site/a\",\"comments\":[],\"likes\":[{\"user_id\":\"u1\",\"q_type\":\"url\","
						+ "\"q_value\":\"http://site/a.jpg\"}]}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		try {
			ConstComments.URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			ConstComments.ENGINE = new ConstComments.ICommentsEngine() {
				public void requestComments(Context c, String url, String fortext, String q_type, String q_value) {}
				public void requestAuth(Context c) {}
				public void Save(Context c, String text) {}
				public void Copy(Context c, String text) {}
				public void Share(Context c, String text) {}
				public String token() { return token; }
				public String user_name() { return "Иван"; }
				public String user_id() { return "u1"; }
			};

			// Without a token the like goes to FORSENDING and no request is made.
			Comments.requestAddLike("http://site/a", "url", "http://site/a.jpg");
			waitUntil(() -> Comments.FORSENDING.Get().size() == 1);
			assertEquals(0, queries.size());

			token = "tok";
			// Advancing the main looper 5 s lets the queued like be retried now that a token
			// exists.
			shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
			waitUntil(() -> Comments.FORSENDING.Get().isEmpty() && Comments.getNode("http://site/a") != null);
			// Parameters arrive in this order, with the url and q_value percent-encoded.
			assertEquals("/add_like?url=http%3A%2F%2Fsite%2Fa&token=tok&need_result=1&q_type=url&q_value=http%3A%2F%2Fsite%2Fa.jpg", queries.get(0));
			assertTrue(Comments.getNode("http://site/a").isMyLike("url", "http://site/a.jpg"));

			// A page url with its own query reaches the server whole.
			assertTrue(Comments.requestNodeSync("http://site/a?p=1&q=2") != null);
			// "?", "=" and "&" are encoded as %3F, %3D and %26, so the query stays inside the url
			// value.
			assertEquals("/get_node?url=http%3A%2F%2Fsite%2Fa%3Fp%3D1%26q%3D2", queries.get(queries.size() - 1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void failedReadsGiveTheirConnectionsBack() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Every request gets HTML, so each parse fails.
			byte[] b = "<html>not json</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/comments";
			// The shared client lends two connections per host: a third read waits for one back.
			Future<Boolean> reads = Executors.newSingleThreadExecutor().submit(() -> XMLExtension.VovaJSONparser.Parse(new Object(), url)
					|| XMLExtension.VovaJSONparser.Parse(new Object(), url) || XMLExtension.VovaJSONparser.Parse(new Object(), url));
			// False means all three reads failed and returned in time.
			assertFalse(reads.get(20, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
