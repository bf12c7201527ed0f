/*
 * Stores the app's settings and server-supplied flags (dialog texts, ad switches, update info,
 * language, notification id) as key/value pairs in a private SharedPreferences file named by
 * VCLEANER_PREF. Most static methods come in set/get pairs. Each pair reopens that file and writes
 * one key with commit(), or reads the key back with a literal or AppConstants default when it was
 * never written. The instance methods at the end use a second file named by KEY and share the
 * static savedSession field. Nothing here validates values; callers decide what each stored string
 * or number means.
 */
package com.lorreto.memorycleaner.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.VCleanerApplication;

public class SettingsPreferences {

	/**
	 * Name of the preferences file used by the instance methods below. It is kept apart from
	 * VCLEANER_PREF, so ClearSession wipes only TIME, VAL and AUTO.
	 */
	private static String KEY;
	/**
	 * File name shared by every static accessor. Changing it leaves all values stored under the
	 * old name unread.
	 */
	private static final String VCLEANER_PREF = "Vcleaner_pref";
	/**
	 * These strings are the persisted key names. Renaming one makes existing installs fall back to
	 * the getter's default for that setting.
	 */
	public static final String NOTIFICATION = "noti_on";
	public static final String IS_FIRST_TIME_SCHEDULE = "first_time_schedule";
	public static final String NOTIFY_ID = "notify_id";

	public static final String IS_FIRST_TIME_USER = "first_time_user";

	public static final String LANGUAGE = "language";

	public static final String LANGUAGE_POSITION = "language_pos";

	public static final String PUSH_FOR_PRO_APP_URL = "push_pro_app_url";

	public static final String PUSH_FOR_PRO_APP_MEG = "push_pro_app_msg";

	public static final String PUSH_FOR_PRO_APP = "push_pro_app";

	/**
	 * The two MANDATARY_* constants store under strategic_* keys, so the stored name differs from
	 * the constant's name.
	 */
	public static final String MANDATARY_UPDATE_MESSAGE = "strategic_message";

	public static final String MANDATARY_UPDATE_DIALOG = "strategic_dialog";

	public static final String NORMAL_DIALOG_MESSAGE = "normal_dialog_msg";

	public static final String NORMAL_DIALOG = "normal_dialog";

	public static final String IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";

	public static final String INSTERSTIAL = "interstial_show";

	/**
	 * This key holds the rate dialog's message string, not a boolean; see setRateDialogMessage and
	 * getRateDialogMessage.
	 */
	public static final String IS_SHOW_RATE_MSG = "show_rate_msg";

	public static final String IS_SHOW_RATE_DIALOG = "show_rate_dialog";

	public static final String IS_APP_UPDATE = "is_app_update";

	public static final String UPDATES_MESSAGE = "update_message";

	/**
	 * This key holds an int: setPublishedVersion and getPublishedVersion store a version number
	 * under it.
	 */
	public static final String IS_MANDETARY_UPDATES = "is_mandetary";

	public static final String POPULAR_APP = "popular_app";

	public static void setPopularAppNeedToShow(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(POPULAR_APP, status);
		// commit() writes synchronously on the calling thread. Every setter here does the same, so
		// calling them from the UI thread does disk I/O there.
		prefEditor.commit();
	}

	public static boolean isPopularAppNeedToShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Returns AppConstants.DEFAULT_POPULAR_APP_TO_SHOW until the first setPopularAppNeedToShow
		// call.
		return prefs.getBoolean(POPULAR_APP, AppConstants.DEFAULT_POPULAR_APP_TO_SHOW);
	}

	/**
	 * Gives the same answer as isPopularAppNeedToShow, since it reads the same key with the same
	 * default.
	 */
	public static boolean isShowPopularApp(Context context) {
		if (isPopularAppNeedToShow(context) == true) {
			return true;
		}
		return false;
	}

	public static void setChooseLanguagePosition(Context context, int position) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putInt(LANGUAGE_POSITION, position);
		prefEditor.commit();
	}

	public static int getChooseLanguagePosition(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// The position is stored apart from LANGUAGE, so the two stay in step only if callers set
		// both.
		return prefs.getInt(LANGUAGE_POSITION, AppConstants.DEFAULT_LANGUAGE_CHOOSE_POSITION);
	}

	public static void setChooseLanguage(Context context, String language) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		// Whatever string is passed as language is what getChooseLanguage later returns.
		prefEditor.putString(LANGUAGE, language);
		prefEditor.commit();
	}

	public static String getChooseLanguage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Until setChooseLanguage is called, the default comes from
		// VCleanerApplication.getDefSystemLanguage(), which is evaluated again on every read.
		return prefs.getString(LANGUAGE,
				VCleanerApplication.getDefSystemLanguage());
	}

	public static void setProAppUrl(Context context, String url) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(PUSH_FOR_PRO_APP_URL, url);
		prefEditor.commit();
	}

	public static String getProAppUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Returns null until a URL is stored, so callers must handle null before parsing it.
		return prefs.getString(PUSH_FOR_PRO_APP_URL, null);
	}

	public static void setProAppMessage(Context context, String messgae) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(PUSH_FOR_PRO_APP_MEG, messgae);
		prefEditor.commit();
	}

	public static String getProAppMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getString(PUSH_FOR_PRO_APP_MEG, null);
	}

	public static void setProAppDialogShow(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(PUSH_FOR_PRO_APP, status);
		prefEditor.commit();
	}

	public static boolean isProAppDialogShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Dialog flags default to false, so no dialog is requested until a setter stores true.
		return prefs.getBoolean(PUSH_FOR_PRO_APP, false);
	}

	public static void setMandataryUpdateMessage(Context context, String message) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(MANDATARY_UPDATE_MESSAGE, message);
		prefEditor.commit();
	}

	public static String getMandataryUpdateMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getString(MANDATARY_UPDATE_MESSAGE, null);
	}

	public static void setMandataryUpdateDialogShow(Context context,
			boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(MANDATARY_UPDATE_DIALOG, status);
		prefEditor.commit();
	}

	public static boolean isMandataryUpdateDialogShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(MANDATARY_UPDATE_DIALOG, false);
	}

	/**
	 * Notify ID for upcoming notification
	 * 
	 * @param context
	 * @param notifyId
	 */
	public static void setNotifyId(Context context, int notifyId) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		// Overwrites the previous id. Any counting or incrementing is left to the caller.
		prefEditor.putInt(NOTIFY_ID, notifyId);
		prefEditor.commit();
	}

	/**
	 * Notify ID for upcoming notification
	 * 
	 * @param context
	 */
	public static int getNotifyId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Returns 1 when nothing is stored, so the first id handed out is 1 unless a caller sets
		// another.
		return prefs.getInt(NOTIFY_ID, 1);
	}

	public static void setNormalDialogMessage(Context context, String Message) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(NORMAL_DIALOG_MESSAGE, Message);
		prefEditor.commit();
	}

	public static String getNormalDialogMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getString(NORMAL_DIALOG_MESSAGE, null);
	}

	public static void setNormalDialogShow(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(NORMAL_DIALOG, status);
		prefEditor.commit();
	}

	public static boolean isNormalDialogShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(NORMAL_DIALOG, false);
	}

	public static void setBannerAdsNeedToShow(Context context,
			boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(IS_ADS_NEEDS_TO_SHOW, status);
		prefEditor.commit();
	}

	public static boolean isBannerAdsNeedToShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// The default comes from AppConstants.DEFAULT_ADS_NEED_TO_SHOW, so changing that constant
		// affects only users who never had this key written.
		return prefs.getBoolean(IS_ADS_NEEDS_TO_SHOW, AppConstants.DEFAULT_ADS_NEED_TO_SHOW);
	}
	

	public static void setInsterstialNeedToShow(Context context,
			boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(INSTERSTIAL, status);
		prefEditor.commit();
	}

	public static boolean isInsterstialNeedToShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(INSTERSTIAL, AppConstants.DEFAULT_INTESTIAL_NEED_TO_SHOW);
	}
	public static void setPublishedVersion(Context context, int version) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		// Stored as an int. SharedPreferences keeps the stored type, so reading this key with
		// getBoolean would throw ClassCastException.
		prefEditor.putInt(IS_MANDETARY_UPDATES, version);
		prefEditor.commit();
	}

	public static int getPublishedVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// 0 means no version has been stored yet.
		return prefs.getInt(IS_MANDETARY_UPDATES, 0);
	}

	public static void setRateDialogMessage(Context context, String message) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(IS_SHOW_RATE_MSG, message);
		prefEditor.commit();
	}

	public static String getRateDialogMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// The default is the rate_app_desc string resource, resolved through the passed context on
		// each call. It therefore follows the current locale until a custom message is saved.
		return prefs.getString(IS_SHOW_RATE_MSG,
				context.getString(R.string.rate_app_desc));
	}

	public static void setRateDialogShow(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(IS_SHOW_RATE_DIALOG, status);
		prefEditor.commit();
	}

	public static boolean isRateDialogShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_SHOW_RATE_DIALOG, false);
	}

	public static void setAppUpdateAvailable(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(IS_APP_UPDATE, status);
		prefEditor.commit();
	}

	public static boolean isAppUpdateAvailable(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_APP_UPDATE, false);
	}

	public static void setUpdateMessage(Context context, String message) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putString(UPDATES_MESSAGE, message);
		prefEditor.commit();
	}

	public static String getUpdateMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getString(UPDATES_MESSAGE, null);
	}

	public static void setNotificationON(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(NOTIFICATION, status);
		prefEditor.commit();
	}

	public static boolean isNotificationON(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// Notifications default to on; only an explicit setNotificationON(false) turns them off.
		return prefs.getBoolean(NOTIFICATION, true);
	}

	public static void setFirstTimeForSchedule(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(IS_FIRST_TIME_SCHEDULE, status);
		prefEditor.commit();
	}

	public static boolean isFirstTimeForSchedule(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		// First-time flags read true until a caller stores false, so the first-run path repeats on
		// every launch until then.
		return prefs.getBoolean(IS_FIRST_TIME_SCHEDULE, true);
	}

	public static void setFirstTimeUser(Context context, boolean status) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(IS_FIRST_TIME_USER, status);
		prefEditor.commit();
	}

	public static boolean isFirstTimeUser(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(VCLEANER_PREF,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(IS_FIRST_TIME_USER, true);
	}

	/**
	 * Static, so all SettingsPreferences instances share this field, and each read method below
	 * replaces it with the file it just opened. It is public, so outside code sees whichever file
	 * was opened last.
	 */
	public static SharedPreferences savedSession;

	/**
	 * Unlike the static accessors above, these methods need an instance. Each call reopens the KEY
	 * file, and an unset TIME reads as false.
	 */
	public boolean getTimer(Context context) {
		savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		return savedSession.getBoolean("TIME", false);
	}

	public void saveTimer(Context context, boolean timer) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("TIME", timer);
		editor.commit();
	}

	public void ClearSession(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		// clear() removes every key in the KEY file (TIME, VAL and AUTO together) and leaves the
		// VCLEANER_PREF file untouched.
		editor.clear();
		editor.commit();
	}

	public boolean isHourCleaningOn(Context context) {
		savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// VAL defaults to true, so hourly cleaning counts as on until setHourCleaningOn(false) is
		// saved.
		return savedSession.getBoolean("VAL", true);
	}

	public void setHourCleaningOn(Context context, boolean hourvalue) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("VAL", hourvalue);
		editor.commit();

	}

	public boolean isGameBoostingOn(Context context) {
		savedSession = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// AUTO defaults to false, unlike VAL, so game boosting is off until enabled.
		return savedSession.getBoolean("AUTO", false);
	}

	public void setGameBoostingOn(Context context, boolean auto) {

		SharedPreferences.Editor editor = context.getSharedPreferences(KEY,
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("AUTO", auto);
		editor.commit();

	}

}
