package ru.ixviria.main;

import android.app.Application;

/**
 * Base application: gives the running instance through Self() and starts the framework (metrics
 * sizes, image disk cache).
 */
public class ReaderApplication extends Application {

	static ReaderApplication self;

	public static ReaderApplication Self() {
		return self;
	}

	public ReaderApplication() {
		self = this;
	}

	@Override
	public void onCreate() {
		self = this;
		super.onCreate();
		VovaMetrics.init();
		ImageHelper.Init();
	}
}
