package com.lorreto.memorycleaner.model;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

/**
 * A running app as the task manager lists it: its label, package name and icon.
 */
public class Processdetails {

	private final PackageManager mPackageManager;
	private final String mPackageName;
	private final String mTitle;
	private final Drawable mIcon;

	public Processdetails(PackageManager packageManager, String packageName)
			throws NameNotFoundException {
		mPackageManager = packageManager;
		mPackageName = packageName;
		ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
		mTitle = packageManager.getApplicationLabel(info).toString();
		mIcon = packageManager.getApplicationIcon(info);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * The package's launch intent, or null when it has none.
	 */
	public Intent getIntent() throws NameNotFoundException {
		mPackageManager.getApplicationInfo(mPackageName, 0);
		return mPackageManager.getLaunchIntentForPackage(mPackageName);
	}
}
