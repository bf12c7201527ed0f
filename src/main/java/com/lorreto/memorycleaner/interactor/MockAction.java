package com.lorreto.memorycleaner.interactor;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits the given delay off the main thread, then calls back on the main thread.
 */
public class MockAction implements Runnable {

	private final MockActionCallback mCallback;
	private final long mDelay;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public MockAction(MockActionCallback callback, long delay) {
		mCallback = callback;
		mDelay = delay;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(mDelay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				mCallback.onMockActionComplete();
			}
		});
	}
}
