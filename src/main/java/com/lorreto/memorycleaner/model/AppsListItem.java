package com.lorreto.memorycleaner.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app whose external cache the scan found, with that cache's size in bytes.
 */
public class AppsListItem {

	private final String mPackageName;
	private final String mApplicationName;
	private final Drawable mIcon;
	private final long mCacheSize;

	public AppsListItem(String packageName, String applicationName, Drawable icon, long cacheSize) {
		mPackageName = packageName;
		mApplicationName = applicationName;
		mIcon = icon;
		mCacheSize = cacheSize;
	}
}
