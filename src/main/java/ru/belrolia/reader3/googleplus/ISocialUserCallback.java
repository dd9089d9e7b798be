package ru.belrolia.reader3.googleplus;

import android.graphics.Bitmap;

public interface ISocialUserCallback {

	/**
	 * name is null when no account is signed in; bitmap is the avatar, or null.
	 */
	void post(String name, Bitmap bitmap);
}
