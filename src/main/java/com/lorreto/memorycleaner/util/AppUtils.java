/*
 * Gathers static helpers for the app. They set and cancel AlarmManager wakeups that start
 * IntervalService or VCleanerDownloadService actions, and they restart HomeActivity after a locale
 * change. They also build share and store intents, put a banner AdView into a layout, add or
 * remove a launcher shortcut, and read display, network, storage and memory figures. The
 * scheduling methods share one lazily fetched AlarmManager and keep the PendingIntent of each job
 * in a static field, so every schedule call cancels that job's previous alarm before registering
 * the new one. The Toast and Vibrator are cached the same way on first use.
 */
package com.lorreto.memorycleaner.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.support.v4.app.ShareCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorreto.memorycleaner.AppConfig;
import com.lorreto.memorycleaner.IntervalService;
import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.VCleanerApplication;
import com.lorreto.memorycleaner.activity.HomeActivity;
import com.lorreto.memorycleaner.activity.WidgetActivity;
import com.lorreto.memorycleaner.service.VCleanerDownloadService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no instance state; every field and method is static, so all callers in the process share the
 * cached managers and PendingIntents.
 */
public class AppUtils {
  /**
   * Fetched from the first Context passed to any scheduling method and then reused by all of them.
   */
  private static AlarmManager mAlarmManager = null;
  /**
   * Each of these fields holds the PendingIntent last registered for one job, so the next schedule
   * or stop call for that job can cancel it. They start null, and the cancel is skipped until
   * something has been scheduled in this process.
   */
  private static PendingIntent mBannerAdsOperation = null;
  private static PendingIntent mGameBoosterOperation = null;
  private static PendingIntent mAnalyticOperation = null;
  private static PendingIntent mPremiumAddedOperation = null;
  private static PendingIntent mDownloadOperation = null;
  private static PendingIntent mEveryHourBoosterOperation = null;
  private static PendingIntent mRemoveAdsOperation = null;
  /**
   * One Toast is reused by showToast, so a new message replaces the text of the current toast
   * instead of queuing another.
   */
  private static Toast sToast;
  private static Vibrator sVibrator;

  /**
   * Replaces any hourly alarm set earlier through this method, so calling it repeatedly still
   * leaves a single repeating alarm.
   */
  public static void startEveryHourBoosterSchedule(Context context) {
    Logging.d("startEveryHourBoosterSchedule");
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mEveryHourBoosterOperation != null) {
      mAlarmManager.cancel(mEveryHourBoosterOperation);
    }
    Intent intent = new Intent(IntervalService.ACTION_EVERY_HOUR_CLEAN);
    // Request code 0 with FLAG_CANCEL_CURRENT drops any matching PendingIntent that already exists
    // and builds a fresh one from this intent.
    mEveryHourBoosterOperation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    // RTC_WAKEUP, so this alarm wakes the device; the first run is one second from now and then
    // repeats every hour.
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
        AlarmManager.INTERVAL_HOUR, mEveryHourBoosterOperation);

  }

  /**
   * Cancels only the PendingIntent kept in the static field. If the process has restarted since
   * the alarm was set, the field is null and nothing is cancelled here.
   */
  public static void stopEveryHourBoosterSchedule(Context context) {
    Logging.d("stopEveryHourBoosterSchedule");
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mEveryHourBoosterOperation != null) {
      mAlarmManager.cancel(mEveryHourBoosterOperation);
    }
  }

  /**
   * Same cancel-then-register pattern as the hourly schedule, using the game booster action and
   * the AppConstants interval.
   */
  public static void startGameBoosterServiceSchedule(Context context) {
    Logging.d("startGameBoosterServiceSchedule");
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mGameBoosterOperation != null) {
      mAlarmManager.cancel(mGameBoosterOperation);
    }
    Intent intent = new Intent(IntervalService.ACTION_GAME_BOOSTER_CLEAN);
    mGameBoosterOperation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    // First run one second from now, then every minute.
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
        AppConstants.GAME_BOOSTER_SCHEDULE, mGameBoosterOperation);

  }

  /**
   * Like stopEveryHourBoosterSchedule, this has effect only while the field still holds the
   * PendingIntent from a start call in this process.
   */
  public static void stopGameBoosterSchedule(Context context) {
    Logging.d("stopGameBoosterSchedule");
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mGameBoosterOperation != null) {
      mAlarmManager.cancel(mGameBoosterOperation);
    }
  }

  /**
   * Builds the new locale from the language code. The simplified Chinese constant is the one
   * exception: it maps to Locale.SIMPLIFIED_CHINESE, so the country part is kept. The app
   * Resources configuration is updated in place, and then doRestart relaunches HomeActivity. Any
   * exception, including one from a null lang, is only logged.
   */
  public static void setLocale(Activity activity, Context context, String lang) {
    try {
      Locale myLocale = new Locale(lang);
      Resources res = context.getResources();
      DisplayMetrics dm = res.getDisplayMetrics();
      Configuration conf = res.getConfiguration();
      Locale newLocale = null;
      if(lang.equals(AppConstants.SIMPLIFIED_CHINESE)) {
        newLocale = Locale.SIMPLIFIED_CHINESE;
      } else {
        newLocale = new Locale(lang);
      }
      conf.locale = newLocale;
      // The configuration is changed before the restart is scheduled, so the activity that comes
      // back reads resources under the new locale.
      res.updateConfiguration(conf, dm);
      doRestart(activity, context);
    } catch (Exception e) {
      Logging.d("setLocale ERR-->"+e.getMessage());
    }

  }

  /**
   * Schedules HomeActivity to open 100 ms later with a one-shot alarm and finishes the given
   * activity, so the app reopens in a cleared task. If getPackageManager returns null, it starts
   * HomeActivity directly instead. A null context does nothing, and every exception is swallowed.
   */
  public static void doRestart(Activity activity, Context c) {
    try {
      // check if the context is given
      if (c != null) {
        PackageManager pm = c.getPackageManager();
        if (pm != null) {
          // check if we got the PackageManager
          int mPendingIntentId = 223344;
          Intent mStartActivity = new Intent(c, HomeActivity.class);
          if (mStartActivity != null) {
          // make sure we got the startActivity intent
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          //clear back stack
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
          // keep the restarted activity out of the history stack
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
          // clear the existing task
            PendingIntent mPendingIntent = PendingIntent.getActivity(c, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // RTC, unlike the RTC_WAKEUP used elsewhere in this class, does not wake a sleeping
            // device; the alarm is delivered when the device next wakes.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
          // We schedule the activity in 100 millis
            activity.finish();// close the current activity
          }
        } else {
          // Fallback when no PackageManager is available. It starts the activity at once and does
          // not finish the caller.
          Intent intent = new Intent(c, HomeActivity.class);
          c.startActivity(intent);
        }
      }
    } catch (Exception ignored) {

    }

  }

  /**
   * Opens the URL in whatever app handles ACTION_VIEW. If no handler exists or the URL is null,
   * the exception is only printed.
   */
  public static void launchUrl(Context context, String url) {
    try {
      Intent viewIntent =
          new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      context.startActivity(viewIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses schedultTime as both the first delay and the repeat interval. For example, 3600000 fires
   * one hour from now and then every hour. An analytic alarm set earlier is cancelled first.
   */
  public static void scheduleAnalyticSend(Context context, long schedultTime) {
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mAnalyticOperation != null) {
      mAlarmManager.cancel(mAnalyticOperation);
    }
    Intent mUpdateAnalyticIntent = new Intent(VCleanerDownloadService.ACTION_GOOGLE_ANALYTIC_SEND);
    mAnalyticOperation =
        PendingIntent.getService(context, 0, mUpdateAnalyticIntent,
            PendingIntent.FLAG_CANCEL_CURRENT);
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
            + schedultTime, schedultTime,
      mAnalyticOperation);
  }

  /**
   * One-shot alarm, unlike the analytic one. It fires once, schedultTime ms from now, and must be
   * scheduled again for another run.
   */
  public static void scheduleAdsNeedToShow(Context context, long schedultTime) {
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mBannerAdsOperation != null) {
      mAlarmManager.cancel(mBannerAdsOperation);
    }
    Intent bannerAdsIntent = new Intent(VCleanerDownloadService.ACTION_ADS_SHOW);
    mBannerAdsOperation =
        PendingIntent.getService(context, 0, bannerAdsIntent,
          PendingIntent.FLAG_CANCEL_CURRENT);
    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
      + schedultTime, mBannerAdsOperation);
  }

  /**
   * Fires the ACTION_SCHEDULE_PREMIUM_ADDED service action once, schedultTime ms from now, and
   * replaces any earlier alarm of this kind.
   */
  public static void scheduleMandataryUpdateDialog(Context context, long schedultTime) {
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mPremiumAddedOperation != null) {
      mAlarmManager.cancel(mPremiumAddedOperation);
    }
    Intent upgradeDialogIntent = new Intent(VCleanerDownloadService.ACTION_SCHEDULE_PREMIUM_ADDED);
    mPremiumAddedOperation = PendingIntent.getService(context, 0, upgradeDialogIntent,
        PendingIntent.FLAG_CANCEL_CURRENT);
    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
      + schedultTime, mPremiumAddedOperation);

  }

  /**
   * True only when the text equals AppConstants.TRUE, ignoring case. Null, empty or any other text
   * gives false.
   */
  public static boolean getBooleanFromText(String textFromServer){
    boolean isTrue = false;
    if(!TextUtils.isEmpty(textFromServer)){
      if(textFromServer.equalsIgnoreCase(AppConstants.TRUE)){
        isTrue = true;
      }
    }
    return isTrue;
  }

  /**
   * Returns an absolute wall-clock time two seconds ahead, in the form AlarmManager RTC alarms and
   * scheduleDownload expect.
   */
  public static long getNextActivationAlarmTime() {
    return System.currentTimeMillis() + 2000;
  }

  /**
   * Computes free external storage in bytes as available blocks times block size. For example,
   * 1,000,000 blocks of 4096 bytes give 4,096,000,000. Both factors are long, so the product stays
   * within long range where an int would overflow. A RuntimeException from StatFs, such as for an
   * invalid path, leaves the result at 0.
   */
  public static long getAvailableStorage() {
    String path = Environment.getExternalStorageDirectory().toString();
    long availableSize = 0;
    try {
      StatFs stat = new StatFs(path);
      long blockSize = stat.getBlockSize();
      long availableBlocks = stat.getAvailableBlocks();
      availableSize = (availableBlocks * blockSize);
    } catch (RuntimeException e) {
    }
    return availableSize;
  }

  /**
   * Returns the target File but does not create the file itself, only its directory. The name is
   * appTitle plus the URL's ending from its last dot, so a URL ending in "app.apk" with title
   * "Game" gives "Game.apk" in the downloads directory. A URL with no dot makes substring start at
   * -1 and throw, and a null URL throws too. Both are caught, and null is returned.
   */
  public static File createDownloadDirectoryAndFile(String apkUrl, String appTitle){
    File file = null;
    try{
      File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppConfig.DOWNLOADS_DIR_NAME);
      if(!dir.exists()){
        dir.mkdirs();
      }
      file = new File(dir.getPath(), appTitle + apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length()));
    } catch (Exception e){
      e.printStackTrace();
    }
    return file;
  }

  /**
   * Unlike the other schedulers, schedultTime here is an absolute wall-clock time, such as the
   * value from getNextActivationAlarmTime, not a delay.
   */
  public static void scheduleDownload(Context context, long schedultTime, String url, String appTitle) {
    if(mAlarmManager == null) {
      mAlarmManager =
          (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
    if(mDownloadOperation != null) {
      mAlarmManager.cancel(mDownloadOperation);
    }
    Intent intent = new Intent(VCleanerDownloadService.ACTION_DOWNLOAD);
    // The extras carry the download URL and the title under fixed keys for the service to read.
    intent.putExtra("url", url);
    intent.putExtra("filename", appTitle);
    mDownloadOperation = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    mAlarmManager.set(AlarmManager.RTC_WAKEUP, schedultTime, mDownloadOperation);
  }

  /**
   * Restricts the plain-text send to one package. If that app is not installed, startActivity
   * throws ActivityNotFoundException and a toast shows the error string instead.
   */
  public static void shareOnWhatsApp(Context context, String sharingMessage){
    try{
      Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
      whatsappIntent.setType("text/plain");
      whatsappIntent.setPackage("com.whatsapp");
      whatsappIntent.putExtra(Intent.EXTRA_TEXT,
        sharingMessage);

      try {
        context.startActivity(whatsappIntent);
      } catch (ActivityNotFoundException ex) {
        AppUtils.showToast(context, context.getString(R.string.whatapp_err_message));
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Lists every activity that accepts a plain-text send and targets the first one whose class name
   * exactly matches the posting activity. If none matches, it opens the web tweet URL with the
   * message appended.
   */
  public static void shareOnTwitter(Context context, String sharingMessage){
    try{
      Intent share = new Intent(android.content.Intent.ACTION_SEND);
      boolean isTwitterAppAvailable =false;
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
      share.putExtra(Intent.EXTRA_TEXT,
        sharingMessage);
      List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
      for (ResolveInfo app : resInfos) {
        if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
          ActivityInfo ai = app.activityInfo;
          ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
          share.addCategory(Intent.CATEGORY_LAUNCHER);
          // setFlags replaces any existing flags rather than adding to them. NEW_TASK is what
          // allows this start from a non-activity context.
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          share.setComponent(cn);
          isTwitterAppAvailable = true;
          break;
        }
      }
      if (isTwitterAppAvailable) {
        context.startActivity(share);
      }else{
        // no Twitter app, fall back to the web tweet intent
        String twitterPageUrl = "https://twitter.com/intent/tweet?text="+sharingMessage;
        Uri twitterPageUri = Uri.parse(twitterPageUrl);
        Intent viewIntent =
            new Intent(Intent.ACTION_VIEW, twitterPageUri);
        context.startActivity(viewIntent);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same lookup as shareOnTwitter, but the first handler whose activity class name contains the
   * substring wins, matched case-sensitively. With no match it opens a fixed web page, and the
   * message is not passed along.
   */
  public static void shareOnFB(Context context, String sharingMessage){
    try{
      boolean isFBAppAvailable =false;
      Intent share = new Intent(android.content.Intent.ACTION_SEND);
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
      share.putExtra(Intent.EXTRA_TEXT,
          sharingMessage);
      List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
      for (ResolveInfo app : resInfos) {
        if (app.activityInfo.name.contains("facebook")) {

          ActivityInfo ai = app.activityInfo;
          ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
          share.addCategory(Intent.CATEGORY_LAUNCHER);
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          share.setComponent(cn);
          isFBAppAvailable = true;
          break;
        }
      }
      if (isFBAppAvailable) {
        context.startActivity(share);
      }else{
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://facebook.example/app-page"));
        context.startActivity(facebookIntent);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the send intent with ShareCompat and pins it to one package. If that app is missing,
   * startActivity throws, and the catch opens a profile page in the browser instead.
   */
  public static void shareOnGplus(Activity context, String sharingMessage){
    try{
      Intent intent = ShareCompat.IntentBuilder.from(context)
          .setType("text/plain")
          .setText(sharingMessage)
          .setStream(null) // attach images here
          .getIntent()
          .setPackage("com.google.android.apps.plus");

      context.startActivity(intent);

    }catch(Exception e) {
      // Nested try, so a failure of the browser fallback as well is only printed.
      try{
        e.printStackTrace();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://plus.example/u/0/profile"));
        context.startActivity(intent);

      }catch(Exception e1){
        e1.printStackTrace();
      }
    }
  }

  /**
   * Chooses a handler only when its activity class name exactly equals the given string; otherwise
   * it opens a fixed profile page in the browser without the message.
   */
  public static void shareOnLinkedIn(Activity context, String sharingMessage){
    try{
      Intent share = new Intent(android.content.Intent.ACTION_SEND);
      boolean isLinkedInAppAvailable =false;
      share.setType("text/plain");
      share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
      share.putExtra(Intent.EXTRA_TEXT,
          sharingMessage);
      List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(share, 0);
      for (ResolveInfo app : resInfos) {
        if ("com.linkedin.android".equals(app.activityInfo.name)) {
          ActivityInfo ai = app.activityInfo;
          ComponentName cn = new ComponentName(ai.applicationInfo.packageName, ai.name);
          share.addCategory(Intent.CATEGORY_LAUNCHER);
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
          share.setComponent(cn);
          isLinkedInAppAvailable = true;
          break;
        }
      }
      if (isLinkedInAppAvailable) {
        context.startActivity(share);
      }else{
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://linkedin.example/pub/profile/"));
        context.startActivity(browserIntent);
      }
    }catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the SIM country code as TelephonyManager reports it, which can itself be empty, or the
   * initial empty string if the lookup throws.
   */
  public static String getSimCountryIso(Context context) {
    String countryIso = "";
    try {
      TelephonyManager tm = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      countryIso = tm.getSimCountryIso();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return countryIso;
  }


  /**
   * Appends " - " and the app URL to the text, so "Try it" becomes "Try it - " followed by the
   * URL. The context is not read.
   */
  public static String makeUrl(Context context,String theString) {

    return theString + " - "
        + VCleanerApplication.getAppUrl();

  }

  /**
   * Tries the market: scheme first so a store app opens the listing. If nothing handles it, the
   * web store URL plus the package name is opened instead. A failure of that second start is not
   * caught.
   */
  public static void updateApp(Context context) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
          .parse("market://details?id=" + context.getPackageName())));
    } catch (android.content.ActivityNotFoundException anfe) {
      context.startActivity(new Intent(
          Intent.ACTION_VIEW,
          Uri.parse(VCleanerApplication.PLAYSTORE_URL
              + context.getPackageName())));
    }
  }

  private static boolean isBannerAdsNeedToShow(Context context) {
    return SettingsPreferences.isBannerAdsNeedToShow(context);
  }

  public static boolean isInsterstialAdsNeedToShow(Context context) {
    return SettingsPreferences.isInsterstialNeedToShow(context);
  }

  /**
   * Hides the container when banners are turned off in SettingsPreferences, when there is no
   * connection, or when adsId is empty. Otherwise it replaces the container's children with a new
   * banner AdView and shows it. The context must be an Activity because of the cast; any
   * exception, including a failed cast, just hides the view.
   */
  public static void setAdsView(Context context, final RelativeLayout view, String adsId) {
    try{
      if (!isBannerAdsNeedToShow(context)) {
        view.setVisibility(View.GONE);
      } else if(!isInternetConnected(context) || TextUtils.isEmpty(adsId)){
        view.setVisibility(View.GONE);
      } else {
        AdRequest adRequest =
            new AdRequest.Builder().build();

        AdView mAdView = new AdView((Activity) context);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adsId);
        mAdView.loadAd(adRequest);
        view.removeAllViews();
        view.addView(mAdView);
        mAdView.setAdListener(new AdListener() {
          @Override
          public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            // Hides the container when the banner fails to load, so the empty slot takes no space.
            view.setVisibility(View.GONE);
          }
        });
        view.setVisibility(View.VISIBLE);
      }
    }catch (Exception e){
      view.setVisibility(View.GONE);
    }

  }

  /**
   * Styles the first case-insensitive match of textToBold inside text, bold and in a fixed
   * foreground color, and keeps the original casing of text. For example, "Free RAM now" with
   * "ram" gets spans from index 5 to 8. A blank textToBold or no match returns the text unstyled.
   */
  public static SpannableStringBuilder makeSectionOfTextBold(String text, String textToBold){
    SpannableStringBuilder builder = new SpannableStringBuilder();
    if(textToBold.length() > 0 && !textToBold.trim().equals("")){
      //for counting start/end indexes
      String testText = text.toLowerCase(Locale.US);
      String testTextToBold = textToBold.toLowerCase(Locale.US);
      int startingIndex = testText.indexOf(testTextToBold);
      int endingIndex = startingIndex + testTextToBold.length();

      // indexOf returns -1 when the lowercased target is absent, so only a real match reaches
      // setSpan.
      if (startingIndex >= 0 && endingIndex >=0) {
        builder.append(text);
        builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#009688")), startingIndex, endingIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

      } else {
        builder = builder.append(text);
      }
    }else{
      builder.append(text);
    }
    return builder;
  }


  /**
   * Broadcasts the launcher uninstall-shortcut action with the same WidgetActivity target and name
   * that createShortCut uses, so both broadcasts describe the same shortcut.
   */
  public static void removeShortcut(Context context) {
    try{
      Intent shortcutIntent = new Intent(context, WidgetActivity.class);
      shortcutIntent.setAction(Intent.ACTION_MAIN);

      Intent addIntent = new Intent();
      addIntent
          .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
          .getString(R.string.widget_app_name));
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, "");

      addIntent
          .setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
      context.sendBroadcast(addIntent);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Removes any existing shortcut first, then broadcasts the install action with the icon resource
   * and the "duplicate" extra set to false. It returns true once the broadcast is sent, which does
   * not confirm that a launcher created the shortcut.
   */
  public static boolean createShortCut(Context context) {
    boolean isCreated = false;
    try {
      removeShortcut(context);
      Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
          .fromContext(context, R.drawable.vcleaner_booster);

      Intent shortcutIntent = new Intent(context, WidgetActivity.class);
      shortcutIntent.setAction(Intent.ACTION_MAIN);

      Intent addIntent = new Intent();
      addIntent
          .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
          .getString(R.string.widget_app_name));
      addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
      addIntent.putExtra("duplicate", false);

      addIntent
          .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      context.sendBroadcast(addIntent);
      isCreated = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isCreated;
  }


  /**
   * True for "system", any name starting with "com.android", or any name containing this app's
   * package name, so this app's own processes also return true. For example,
   * "com.android.systemui" gives true and "org.sample.game" gives false. A null processName
   * throws.
   */
  public static boolean IsSystemProcessName(Context context,String processName) {
    if (processName.equalsIgnoreCase("system")
        || processName.equalsIgnoreCase("com.android.phone")
        || processName.startsWith("com.android")
        || processName.contains(context.getPackageName())) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Compares the default display's current width and height. A square display counts as landscape
   * because the test uses >=.
   */
  public static boolean isLandscapeMode(Context context){
    boolean isLandscapeMode = false;
    Display getOrient = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    int screenWidth = getOrient.getWidth();
    int screenHeight = getOrient.getHeight();
    if(screenWidth >= screenHeight){
      isLandscapeMode = true;
    }else{
      isLandscapeMode = false;
    }
    return isLandscapeMode;
  }
  /**
   * The first call creates the toast from the Context it receives and centers it. Later calls only
   * swap the text and show it again, so a quick series of messages shows the latest one. A null
   * context is ignored.
   */
  public static void showToast(Context context, String text) {
    if (context != null) {
      if (sToast == null) {
        sToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.CENTER, 1,
            1);
      }
      sToast.setText(text);
      sToast.show();
    }
  }

  /**
   * A duration of 0 becomes a 50 ms buzz. Other values, including negative ones, are passed
   * through unchanged, and nothing happens if no Vibrator service is returned.
   */
  public static void vibrate(Context context, long duration) {
    if (sVibrator == null) {
      sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    if (sVibrator != null) {
      long vibDuration = duration;
      if (vibDuration == 0) {
        vibDuration = 50;
      }
      sVibrator.vibrate(vibDuration);
    }
  }

  /**
   * Reads the app Resources display metrics, in pixels.
   */
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  public static int getScreenHeight(Context context) {
    return context.getResources().getDisplayMetrics().heightPixels;
  }


  /**
   * True only when an active network exists and its state is CONNECTED. A network that is still
   * connecting, or no network at all, gives false.
   */
  public static boolean isInternetConnected(Context context) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
  }

  /**
   * Masks out the screen-size bits and counts LARGE and anything above it, such as XLARGE, as a
   * tablet.
   */
  public static boolean isTabletDevice(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Reads the default display through the deprecated Display getters; the annotation suppresses
   * their warnings.
   */
  @SuppressWarnings("deprecation")
  public static int getDeviceWidth(Context context) {
    WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    return winMgr.getDefaultDisplay().getWidth();
  }

  @SuppressWarnings("deprecation")
  public static int getDeviceHeight(Context context) {
    WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    return winMgr.getDefaultDisplay().getHeight();
  }

  // returns total memory in mb, read from the first line of /proc/meminfo
  private static long totalMem() {
    String load;
    long mem = 0;
    try {
      // Only the first line of the file is read. The first run of digits in it is taken as
      // kilobytes, so "MemTotal: 3809876 kB" gives 3809876 / 1024 = 3720 MB after integer
      // division. An IOException returns 0.
      RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
      load = reader.readLine();
      reader.close();
    } catch (IOException ex) {
      return mem;
    }

    // Takes the first run of digits only. A line without digits sets mem to 0.
    Pattern p = Pattern.compile("\\d+");
    Matcher m = p.matcher(load);

    if (m.find()) {
      mem = Long.parseLong(m.group());
    } else {
      mem = 0;
    }

    return mem / 1024;
  }

  // returns available memory in mb
  private static long availMem(Context context) {
    // MemoryInfo.availMem is in bytes, and dividing by 1048576 (1024 × 1024) gives whole
    // megabytes, matching the unit that totalMem returns.
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem / 1048576L;
  }

  public static long getTotalMem() {
    return totalMem();
  }

  public static long getAvailMem(Context context) {
    return availMem(context);
  }

  // returns fraction of available memory
  public static float getMemFraction(Context context) {
    // Divides two truncated megabyte counts as floats, so 1200 available out of 3720 total gives
    // about 0.32. If totalMem returns 0, the float division gives Infinity or NaN instead of
    // throwing.
    long totalMem = AppUtils.totalMem();
    long availMem = AppUtils.availMem(context);
    float f = (float) availMem / totalMem ;
    Log.d("Frac", "" + f);
    return f;
  }



}
