// Stand-in for badoo's android-weak-handler (com.badoo.mobile.util): the queue holds posted runnables only weakly.
package com.badoo.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeakHandler {
	private final Handler handler;
	/** Keeps posted runnables alive as long as this WeakHandler lives. */
	private final List<Runnable> pending = Collections.synchronizedList(new ArrayList<Runnable>());

	public WeakHandler(Looper looper) {
		handler = new Handler(looper);
	}

	public final boolean postDelayed(Runnable r, long delayMillis) {
		pending.add(r);
		return handler.postDelayed(new WeakRunnable(r, pending), delayMillis);
	}

	public final void removeCallbacks(Runnable r) {
		while (pending.remove(r)) {
		}
	}

	/** Static, so the message queue reaches neither this handler nor the runnable strongly. */
	static class WeakRunnable implements Runnable {
		final WeakReference<Runnable> runnable;
		final WeakReference<List<Runnable>> owner;

		WeakRunnable(Runnable r, List<Runnable> pending) {
			runnable = new WeakReference<Runnable>(r);
			owner = new WeakReference<List<Runnable>>(pending);
		}

		@Override
		public void run() {
			Runnable r = runnable.get();
			List<Runnable> list = owner.get();
			if (r != null && list != null && list.remove(r))
				r.run();
		}
	}
}
