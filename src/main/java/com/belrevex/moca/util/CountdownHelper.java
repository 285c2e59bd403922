/*
 * Counts elapsed seconds upward: the Runnable reposts itself each second while running is true,
 * and start resets the count to zero.
 */
package com.belrevex.moca.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A once-a-second tick on the main thread: after start(), listener.time(n) is called with
 * n = 1, 2, 3 ... seconds until stop().
 */
public class CountdownHelper {

	public interface TimeListener {
		void time(int second);
	}

	private final TimeListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int seconds = 0;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// If the listener calls stop inside time(), the postDelayed below still queues one
			// more run; this check ends that run.
			if (!running) {
				return;
			}
			seconds++;
			listener.time(seconds);
			handler.postDelayed(this, 1000);
		}
	};

	public CountdownHelper(TimeListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Stopping first removes any queued tick, so a second start never runs two chains at once.
		stop();
		seconds = 0;
		running = true;
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}
}
