package com.lanvotec.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown of a number of steps, each some seconds long. The listener is called on the main
 * thread: onStart, onProgress after each step (1..count), then onFinish. start() restarts it.
 */
public class TaskQueue {

	public interface TaskQueueListener {
		void onStart(TaskQueue queue);

		void onProgress(TaskQueue queue, int id);

		void onFinish(TaskQueue queue);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int count;
	private final long stepMillis;
	private TaskQueueListener listener;
	private volatile boolean running;
	private int step;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				if (step == 0) {
					listener.onStart(TaskQueue.this);
				} else {
					listener.onProgress(TaskQueue.this, step);
				}
			}
			if (!running) {
				return; // stopped by the listener
			}
			if (step >= count) {
				running = false;
				if (listener != null) {
					listener.onFinish(TaskQueue.this);
				}
			} else {
				step++;
				handler.postDelayed(this, stepMillis);
			}
		}
	};

	public TaskQueue(int count, int seconds) {
		this.count = count;
		this.stepMillis = seconds * 1000L;
	}

	public void setListener(TaskQueueListener listener) {
		this.listener = listener;
	}

	public void start() {
		handler.removeCallbacks(tick);
		step = 0;
		running = true;
		handler.post(tick);
	}

	public void stop() {
		handler.removeCallbacks(tick);
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
