package ru.belrolia.reader3.googleplus;

import android.content.Context;

import ru.belrolia.reader3.data.DataArticle;

/**
 * A social network the article can be posted to from ActivityShare.
 */
public interface ISocialProvider {

	/**
	 * Blocking: call off the UI thread. True when the network accepted the post.
	 */
	boolean post(Context context, DataArticle data, String description);

	/**
	 * Restores the saved sign-in.
	 */
	void onLoad(Context context);

	void logout(Context context);

	boolean isAuthorized(Context context);

	/**
	 * Gives the signed-in account name, or null when signed out.
	 */
	void getUser(Context context, ISocialUserCallback callback);

	String getName();

	int getIcon();

	/**
	 * Identifies the provider in ActivityShare.PARAM_SOCIAL; 666 is taken by "other apps".
	 */
	int getCode();

	void authorize(Context context, ISocialAuthorizeEvent handler);

	/**
	 * The Flurry channel name.
	 */
	String getChannel();
}
