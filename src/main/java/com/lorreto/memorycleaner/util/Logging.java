package com.lorreto.memorycleaner.util;

import android.util.Log;

/**
 * Debug logging under AppConstants.TAG, written only while AppConstants.LOG_ENABLED is on.
 */
public class Logging {

	public static void d(String msg) {
		d(AppConstants.TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (AppConstants.LOG_ENABLED) {
			Log.d(tag, msg);
		}
	}
}
