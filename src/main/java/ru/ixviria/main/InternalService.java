/*
 * Subclasses supply process and the interval; the tick reposts itself only while is_started holds,
 * so stop also ends a tick that is already queued.
 */
package ru.ixviria.main;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls process() on the main thread every getTimeout() ms between start() and stop().
 */
public abstract class InternalService {

	public abstract void process();

	public abstract int getTimeout();

	Handler handler = new Handler(Looper.getMainLooper());
	boolean is_started = false;

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (is_started) {
				process();
				handler.postDelayed(this, getTimeout());
			}
		}
	};

	public void start() {
		if (!is_started) {
			is_started = true;
			// The first process() runs one interval after start, not at once.
			handler.postDelayed(tick, getTimeout());
		}
	}

	public void stop() {
		is_started = false;
		handler.removeCallbacks(tick);
	}
}
