package com.lorreto.memorycleaner.executor;

/**
 * Runs each interactor on a thread of its own, off the main thread.
 */
public class ThreadExecutor {

	public void run(Runnable interactor) {
		new Thread(interactor).start();
	}
}
