package ua.com.belrolia;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
