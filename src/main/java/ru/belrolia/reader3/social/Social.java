/*
 * Each of the four fixed providers keeps its signed-in account name in user and persists it in the
 * "social" preferences under its network key. onLoad restores the name. authorize fetches it on an
 * HTTP thread, saves the result and then calls the handler. post sends the form with that name.
 * Every URL is rebuilt from base() on each call.
 */
package ru.belrolia.reader3.social;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import dordanex.Q;
import dordanex.ThreadTransanction;
import dordanex.VovaHttp;

import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.googleplus.ISocialAuthorizeEvent;
import ru.belrolia.reader3.googleplus.ISocialProvider;
import ru.belrolia.reader3.googleplus.ISocialUserCallback;

import ua.com.belrolia.R;

/**
 * The networks' sign-in and posting are stand-ins on the news server (the host of the handshake's
 * sources.articles): GET {base}/social/{network}/signin?client={package} answers the account name
 * as plain text, POST {base}/social/{network}/post takes the form fields user, message and link
 * (2xx = posted), and ActivitySharingWebview opens GET {base}/social/{network}/share?link=.
 */
public class Social {

	/**
	 * The codes 1 to 4 identify providers and stay clear of 666.
	 */
	public static final List<Provider> PROVIDERS = Arrays.asList(
			new Provider("facebook", R.string.facebook, R.drawable.fb_sharepopup, 1, "Facebook"),
			new Provider("twitter", R.string.twitter, R.drawable.tw_sharepopup, 2, "Twitter"),
			new Provider("vk", R.string.vk, R.drawable.vk_sharepopup, 3, "VK"),
			new Provider("google", R.string.googleplus, R.drawable.google_sharepopup, 4, "GooglePlus"));

	public static List<Provider> getProviders() {
		return PROVIDERS;
	}

	/**
	 * scheme://host[:port] of the article source.
	 */
	public static String base() {
		Uri uri = Uri.parse(Loader.Self().GetHandshake().feedurl());
		return uri.getScheme() + "://" + uri.getEncodedAuthority();
	}

	public static class Provider implements ISocialProvider {

		public final String network;
		final int name;
		final int icon;
		final int code;
		final String channel;
		/**
		 * Null means signed out; it is set only by onLoad or save.
		 */
		String user;

		Provider(String network, int name, int icon, int code, String channel) {
			this.network = network;
			this.name = name;
			this.icon = icon;
			this.code = code;
			this.channel = channel;
		}

		/**
		 * For "facebook", url("post") gives base() + "/social/facebook/post".
		 */
		String url(String action) {
			return base() + "/social/" + network + "/" + action;
		}

		void save(Context context, String value) {
			user = value;
			// Storing null removes the key, so a later onLoad reads the account as signed out.
			context.getSharedPreferences("social", Context.MODE_PRIVATE).edit().putString(network, value).commit();
		}

		@Override
		public boolean post(Context context, DataArticle data, String description) {
			try {
				HttpPost request = new HttpPost(url("post"));
				request.setEntity(new UrlEncodedFormEntity(Arrays.asList(
						new BasicNameValuePair("user", user),
						new BasicNameValuePair("message", description),
						new BasicNameValuePair("link", data.link)), HTTP.UTF_8));
				// BasicResponseHandler throws for a status of 300 or above, so only a 2xx reply
				// returns true; the reply body is discarded.
				VovaHttp.client().execute(request, new BasicResponseHandler());
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public void onLoad(Context context) {
			user = context.getSharedPreferences("social", Context.MODE_PRIVATE).getString(network, null);
		}

		@Override
		public void logout(Context context) {
			save(context, null);
		}

		@Override
		public boolean isAuthorized(Context context) {
			return user != null;
		}

		@Override
		public void getUser(Context context, ISocialUserCallback callback) {
			// No avatar is given: the bitmap is always null.
			callback.post(user, null);
		}

		@Override
		public String getName() {
			return Q.getStr(name);
		}

		@Override
		public int getIcon() {
			return icon;
		}

		@Override
		public int getCode() {
			return code;
		}

		@Override
		public void authorize(final Context context, final ISocialAuthorizeEvent handler) {
			ThreadTransanction.execute_http("social signin", new ThreadTransanction.ThreadRunnable<String>() {
				@Override
				public String run() {
					try {
						String name = VovaHttp.client().execute(new HttpGet(url("signin?client=" + Uri.encode(context.getPackageName()))), new BasicResponseHandler()).trim();
						// A blank reply counts as a failed sign-in.
						return name.length() > 0 ? name : null;
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}

				@Override
				public void result(ThreadTransanction.ThreadStatus aStatus, String name) {
					// The result is saved even when null, so a failed attempt clears an earlier
					// sign-in; the handler is called in both cases.
					save(context, name);
					handler.post();
				}
			});
		}

		@Override
		public String getChannel() {
			return channel;
		}
	}
}
