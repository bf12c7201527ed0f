/*
 * Called once a MockAction's delay ends, on the main thread.
 */
package com.lorreto.memorycleaner.interactor;

public interface MockActionCallback {

	void onMockActionComplete();
}
