/*
 * Holds process-wide state for the app. When the process starts, onCreate records the application
 * context, the store link for this package, a localized "unknown" label, whether the device runs
 * KitKat or later, and the current system language, then creates the ads provider. Other code
 * reads these values through static getters, so they hold meaningful values only after onCreate
 * has run. The language is refreshed on every configuration change, and activities report their
 * visibility through activityResumed and activityPaused. The ads provider is released on low
 * memory or termination.
 */
package com.lorreto.memorycleaner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.lorreto.memorycleaner.util.AppConstants;

import java.util.Locale;

public class VCleanerApplication extends Application {

    public static final String PLAYSTORE_URL = "http://play.google.com/store/apps/details?id=";
    public static boolean isTablet;
    public static String mDefSystemLanguage;
    private static Context mContext;
    private static String mAppUrl;
    private static boolean activityVisible;
    private static boolean isKitkatAndAboveVersion;
    private static String unknown;
    private AdsProvider mAdsProvider;

    /**
     * onCreate calls run() directly, so the ads provider is built synchronously on the calling
     * thread, not on a separate thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mAdsProvider = new AdsProvider(getApplicationContext());
        }
    };

    public void onCreate() {
        super.onCreate();

        setContext(getApplicationContext());
        // The store link is the prefix plus this package name, e.g. PLAYSTORE_URL +
        // "com.lorreto.memorycleaner".
        mAppUrl = new StringBuilder().append(PLAYSTORE_URL).append(mContext.getPackageName()).toString();
        unknown = mContext.getResources().getString(R.string.unknown);
        isKitkatAndAboveVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        getDefaultLocale();
        runnable.run();
    }

    /**
     * Reads the language from the resource configuration; if that lookup throws, it falls back to
     * the language of the JVM default locale.
     */
    private void getDefaultLocale() {
        try {
            Locale currentLocale = this.getResources().getConfiguration().locale;
            mDefSystemLanguage = currentLocale.getLanguage();
        } catch (Exception e) {
            mDefSystemLanguage = Locale.getDefault().getLanguage();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDefSystemLanguage = newConfig.locale.getLanguage();
    }

    public static String getDefSystemLanguage() {
        // A null or empty language is replaced by the constant default, so callers get that
        // constant rather than an empty or null value.
        return !TextUtils.isEmpty(mDefSystemLanguage) ? mDefSystemLanguage : AppConstants.DEFAULT_LANGUAGE_LOCALE;
    }

    public static boolean isHomeActivityVisible(Activity activity) {
        // Returns the flag last written by activityResumed or activityPaused; it stays false until
        // a resume has been reported.
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static boolean isKitkatAndAboveVersion() {
        return isKitkatAndAboveVersion;
    }

    /**
     * The null check plus reset makes repeated calls harmless: onLowMemory followed by onTerminate
     * releases the provider only once.
     */
    private void cleanUp() {
        if (mAdsProvider != null) {
            mAdsProvider.cleanUp();
            mAdsProvider = null;
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        cleanUp();
    }

    public void onTerminate() {
        super.onTerminate();
        cleanUp();
    }

    public static String getUnknownString() {
        return unknown;
    }

    public static String getAppUrl() {
        return mAppUrl;
    }

    private static void setContext(Context context) {
        mContext = context;
    }

    public static Context getAppContext() {
        return mContext;
    }
}
