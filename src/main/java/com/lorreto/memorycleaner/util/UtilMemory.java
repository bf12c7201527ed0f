/*
 * Android helpers for the task manager: memory readings from ActivityManager and the Java Runtime,
 * a connectivity check, a package lookup that turns an unknown package into null, and a builder
 * for the per-process action dialog. The dialog maps the list position of each
 * R.array.menutaskoperation item to the MENU_* constants, so that array's order must match them.
 * All methods are static and keep no state.
 */
package com.lorreto.memorycleaner.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.activity.TaskManagerActivity;
import com.lorreto.memorycleaner.model.Processdetails;

public class UtilMemory {

	/**
	 * Positions in R.array.menutaskoperation, which onClick receives as which. MENU_CANCEL has no
	 * case, so picking it only closes the list dialog.
	 */
	public static final int MENU_SWITCH = 0;
	public static final int MENU_DETAIL = 1;
	public static final int MENU_UNINSTALL = 2;
	public static final int MENU_CANCEL = 3;

	// Available device RAM in MB
	public static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// 1048576 is 1024*1024, so bytes become whole MB with the remainder dropped; for example,
		// 3,221,225,472 bytes gives 3072.
		return mi.availMem / 1048576L;
	}

	/**
	 * Computes the same available-MB figure as getAvailableMemory, but returns 0 instead of
	 * throwing if the lookup fails.
	 */
	public static long getRamPercentage(Context context) {
		long percentAvail = 0;
		try {

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			percentAvail = mi.availMem / 1048576L;

		} catch (Exception e) {

			e.printStackTrace();
			Log.d("TEST", "getRamPercentage--?" + e.getMessage());
		}
		return percentAvail;
	}

	// Bytes of heap currently used by this process
	public static long getUsedMemorySize() {

		// -1 is returned when the Runtime query fails.
		long usedSize = -1L;
		try {
			Runtime info = Runtime.getRuntime();
			long freeSize = info.freeMemory();
			// Used equals heap reserved so far minus its free part. For example, a totalMemory of
			// 64 MB and a freeMemory of 24 MB give 40 MB, returned in bytes.
			usedSize = info.totalMemory() - freeSize;

		} catch (Exception e) {

			e.printStackTrace();
			Log.d("TEST", "getUsedMemorySize--?" + e.getMessage());
		}
		return usedSize;
	}

	public static boolean isInternetConnected(Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that into false.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	public static PackageInfo getPackageInfo(PackageManager pm, String name) {

		PackageInfo ret = null;
		try {

			// GET_ACTIVITIES also fills the activities array of the returned PackageInfo.
			ret = pm.getPackageInfo(name, PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {

		}
		// An unknown package yields null, so callers must null-check the result.
		return ret;
	}

	public static Dialog getTaskMenuDialog(final TaskManagerActivity activity,
			final Processdetails processDetails) {

		Context themedContext;
		// Uses the Holo dialog theme on Honeycomb and later, and the older light theme before
		// that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(activity,
					android.R.style.Theme_Light_NoTitleBar);
		}

		AlertDialog alertDialog = new AlertDialog.Builder(themedContext)
				.setTitle(processDetails.getTitle())
				.setItems(R.array.menutaskoperation,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {

								case MENU_SWITCH:
									// Skipped when the selected process is this app itself.
									if (!processDetails.getPackageName().equals(
											activity.getPackageName())) {

										try {
											Intent i = processDetails
													.getIntent();
											// With no launch intent, a long toast showing the app
											// name appears and the handler returns.
											if (i == null) {
												Toast.makeText(
														activity,
														R.string.app_name,
														Toast.LENGTH_LONG)
														.show();
												return;

											} else {

												try {

													activity.startActivity(i);
												} catch (Exception ee) {
													// A failure to start the activity is shown as a
													// toast of the exception message.
													Toast.makeText(
															activity,
															ee.getMessage(),
															Toast.LENGTH_LONG)
															.show();
												}

											}

										} catch (NameNotFoundException e) {
											// getIntent declares NameNotFoundException; here it is
											// only printed.
											e.printStackTrace();
										}

									}
									break;

								case MENU_DETAIL:

									int apiLevel = Build.VERSION.SDK_INT;
									String packageExtra = "com.android.settings.ApplicationPkgName";
									Intent intent = new Intent();
									// Gingerbread and later use the public app-details action with
									// a package: URI. Older releases open the settings activity by
									// class name and pass the package in an extra, keyed pkg on
									// Froyo and com.android.settings.ApplicationPkgName before it.
									if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) {
										intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										intent.setData(Uri.parse("package:"
												+ processDetails
														.getPackageName()));
									} else {
										if (apiLevel == Build.VERSION_CODES.FROYO) {
											packageExtra = "pkg";
										}
										intent.setAction(Intent.ACTION_VIEW);
										intent.setClassName(
												"com.android.settings",
												"com.android.settings.InstalledAppDetails");
										intent.putExtra(packageExtra,
												processDetails.getPackageName());
									}

									activity.startActivity(intent);
									break;

								case MENU_UNINSTALL:
									// ACTION_DELETE with a package: URI asks the system to
									// uninstall that package, and the user confirms it in the
									// system screen.
									Uri uri = Uri.fromParts("package",
											processDetails.getPackageName(),
											null);
									Intent it = new Intent(
											Intent.ACTION_DELETE, uri);
									try {
										activity.startActivity(it);
									} catch (Exception e) {
										Toast.makeText(activity,
												e.getMessage(),
												Toast.LENGTH_LONG).show();
									}
									break;
								}
							}

						}).create();
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sets the PauseDialogAnimation style on the window's layout attributes. The dialog is
		// returned unshown, so the caller must call show().
		lp.windowAnimations = R.style.PauseDialogAnimation;
		return alertDialog;
	}

}
