/*
 * Lists installed packages through PackageManager in two ways. getInstalledApps builds InfoObject
 * records with label, icon, package name and version. getAppInfo builds App models, optionally
 * drops system apps, and sorts the result by label ignoring case. The static appList keeps the
 * unfiltered list from the latest getAppInfo call and is shared by all instances.
 */
package com.lorreto.memorycleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lorreto.memorycleaner.model.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PackageInformation {

	private Context mContext				= null;
	/**
	 * Replaced on every getAppInfo call; holds all apps, system ones included.
	 */
	private static ArrayList<App> appList 	= null;

	class InfoObject {
		public String appname = "";
		public Drawable icon;
		public String pname = "";
		public String versionName = "";
		public int versionCode = 0;

		/**
		 * Logs at verbose level, with the app's own label as the tag.
		 */
		public void InfoObjectAggregatePrint() {
			Log.v(appname, appname + "\t" + pname + "\t" + versionName + "\t"
					+ versionCode);

		}
	}

	public PackageInformation(Context context) {
		mContext = context;
	}

	private ArrayList<InfoObject> getPackages() {

		ArrayList<InfoObject> apps = getInstalledApps(false); /*
															 * false = no system
															 * packages
															 */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			apps.get(i).InfoObjectAggregatePrint();
		}

		return apps;
	}

	public ArrayList<InfoObject> getInstalledApps(boolean getSysPackages) {
		ArrayList<InfoObject> res = new ArrayList<InfoObject>();
		List<PackageInfo> packs = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			try {
				PackageInfo p = packs.get(i);
				// With getSysPackages false, the only filter is a null versionName; no system flag
				// is checked here.
				if ((!getSysPackages) && (p.versionName == null)) {
					continue;
				}
				InfoObject newInfo = new InfoObject();
				newInfo.appname = p.applicationInfo.loadLabel(
						mContext.getPackageManager()).toString();
				newInfo.pname = p.packageName;
				newInfo.versionName = p.versionName;
				newInfo.versionCode = p.versionCode;
				newInfo.icon = p.applicationInfo.loadIcon(mContext
						.getPackageManager());
				res.add(newInfo);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("TEST", "getInstalledApps ERRo-->" + e.getMessage());
			}
		}
		return res;
	}
	
	public ArrayList<App> getAppInfo(Context context, boolean hideSysApps) {
		PackageManager manager = context.getPackageManager();
		List<ApplicationInfo> lApps = manager.getInstalledApplications(0);

		appList = new ArrayList<App>(lApps.size());

		for (ApplicationInfo appInfo : lApps) {
			App app = new App();
			app.setName(appInfo.loadLabel(manager).toString());
			app.setIcon(appInfo.loadIcon(manager));
			app.setSource(appInfo.sourceDir);
			app.setPackageName(appInfo.packageName);
			app.setSystem(isSystemApp(appInfo));
			app.setClassName(appInfo.className);
			app.setPermission(appInfo.permission);
			appList.add(app);
		}

		ArrayList<App> appListFiltered = new ArrayList<App>();

		// Keeps every app when hideSysApps is false; otherwise keeps only those without
		// FLAG_SYSTEM.
		for (App app : appList)
			if (!hideSysApps || !app.isSystem())
				appListFiltered.add(app);

		Collections.sort(appListFiltered, getAppInfoComparator());

		return appListFiltered;
	}

	public boolean isSystemApp(ApplicationInfo appInfo) {
		return ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	public Comparator<App> getAppInfoComparator() {
		return comparator;
	}

	private Comparator<App> comparator = new Comparator<App>() {
		public int compare(App object1, App object2) {
			String name1 = object1.getName();
			String name2 = object2.getName();
			// Case-insensitive, so "apple" sorts before "Banana". Names equal apart from case
			// return 0 and keep their relative order, since Collections.sort is stable.
			return name1.compareToIgnoreCase(name2);
		}
	};

}
