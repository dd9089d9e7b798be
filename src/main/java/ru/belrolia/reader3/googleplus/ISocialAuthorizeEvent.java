package ru.belrolia.reader3.googleplus;

/**
 * Called on the UI thread when a sign-in attempt ends, whether or not it succeeded.
 */
public interface ISocialAuthorizeEvent {

	void post();
}
