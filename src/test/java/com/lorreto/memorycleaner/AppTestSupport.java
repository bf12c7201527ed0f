/*
 * Shared helpers for Robolectric tests. prepareDevice clears leftover statics and sets fixed
 * memory and storage figures, and installPackage and setProcesses fill the package and process
 * lists. startFromLauncher and startService launch the components the manifest names, the way the
 * system would. idleUntil is the common wait: it steps the main looper in 10 ms slices while real
 * time passes, so the app's background threads can finish. When a test installs
 * FreeingActivityManager as the ActivityManager shadow, it records each kill and raises reported
 * free memory, and killed() exposes that list. Tests call prepareDevice before anything else.
 */
package com.lorreto.memorycleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.CpuUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: a phone-like device, the launcher's start, and waiting for the app's tasks. */
public final class AppTestSupport {

    /**
     * One mebibyte in bytes; sizes given to installPackage and FreeingActivityManager are
     * multiples of it, e.g. 75 * MB = 78,643,200.
     */
    public static final long MB = 1024L * 1024L;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clears the statics that outlive one test's application, gives the app its own PackageStats,
     * 1 GB of available RAM and a 16 GB data partition with 6 GB free.
     */
    public static void prepareDevice() {
        // These fields are static on AppUtils, not on the application, so they would still hold
        // objects built against an earlier test's application; each is reset to null before every
        // test.
        for (String field : new String[] {"mAlarmManager", "mBannerAdsOperation", "mGameBoosterOperation",
                "mAnalyticOperation", "mPremiumAddedOperation", "mDownloadOperation", "mEveryHourBoosterOperation",
                "sToast"}) {
            ReflectionHelpers.setStaticField(AppUtils.class, field, null);
        }
        // CpuUtil's static handler is cleared for the same reason.
        ReflectionHelpers.setStaticField(CpuUtil.class, "mHandler", null);
        // The app's own package only gets its PackageStats here, with no external cache.
        installPackage(app().getPackageName(), "Memory Cleaner", 0, false);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 1024 * MB is 1 GB; FreeingActivityManager adds its freed total on top of this figure.
        memoryInfo.availMem = 1024 * MB;
        shadowOf(activityManager()).setMemoryInfo(memoryInfo);
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        // ShadowStatFs uses 4096-byte blocks, so 4,194,304 blocks make 16 GB in total, and
        // 1,572,864 free and available blocks make 6 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 * 1024 * 1024, 1536 * 1024, 1536 * 1024);
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Installs a package with a label and its PackageStats (external cache in bytes). */
    public static void installPackage(String packageName, String label, long externalCache, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A nonLocalizedLabel is returned as the app name without any resource lookup.
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_INSTALLED is always set; FLAG_SYSTEM is set only when system is true.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(packageName);
        stats.externalCacheSize = externalCache;
        if (packageName.equals(app().getPackageName())) {
            // the app is installed from the manifest already: it only gets its stats
            Map<String, PackageStats> statsMap = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "packageStatsMap");
            // packageStatsMap is a private static map of ShadowPackageManager, so it is reached by
            // reflection and keyed by package name.
            statsMap.put(packageName, stats);
        } else {
            shadowOf(app().getPackageManager()).addPackage(info, stats);
        }
    }

    /** Running processes as ActivityManager reports them, each with its own package. */
    public static void setProcesses(String... names) {
        // Each process gets pid 0 and a package list holding only its own name, so a process name
        // doubles as the package the app acts on.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(name, 0, new String[] {name});
            processes.add(process);
        }
        // This replaces any list set before; an empty names array leaves no running processes.
        shadowOf(activityManager()).setProcesses(processes);
    }

    public static List<String> killed() {
        // This works only in tests whose @Config installs FreeingActivityManager; anywhere else
        // the cast throws ClassCastException.
        return ((FreeingActivityManager) Shadow.extract(activityManager())).killed;
    }

    /** Starts the MAIN/LAUNCHER activity that the manifest names, as a launcher does. */
    public static Activity startFromLauncher() throws ClassNotFoundException {
        // setPackage limits the query to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(launcher, 0);
        // Finding none, or more than one, means the manifest is not as the tests expect, so it
        // fails instead of picking one.
        if (found.size() != 1) {
            throw new AssertionError("launcher activities: " + found.size());
        }
        // FLAG_ACTIVITY_NEW_TASK matches a start from outside any existing task.
        launcher.setClassName(app(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup() takes the activity through create, start, resume and becoming visible before it
        // returns.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launcher).setup();
        Activity activity = controller.get();
        TextView freeSize = activity.findViewById(R.id.freeSize);
        // Waiting until the free-size text is non-empty lets the home screen's loading work finish
        // before the test goes on.
        idleUntil(() -> freeSize.getText().length() > 0);
        return activity;
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds, while
     * background threads go on.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each pass moves the paused main looper's clock on by 10 ms and runs whatever falls
            // due, so delayed posts fire as if that time had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked only after an idle, so even a condition that is already
            // true costs one 10 ms step.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A real 10 ms sleep keeps looper time roughly level with wall time and gives
                // worker threads time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent early return.
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the service that the manifest routes this intent to, as the system does. */
    public static void startService(Intent intent) throws ClassNotFoundException {
        // Resolution goes through what the manifest declares, so an intent that no service handles
        // fails here.
        ResolveInfo found = app().getPackageManager().resolveService(intent, 0);
        if (found == null) {
            throw new AssertionError("no service for " + intent);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(found.serviceInfo.name);
        // create, then startCommand with flags 0 and start id 1: the first start a system would
        // deliver.
        Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }

    /** The alarm scheduled for an intent with this action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm scheduledAlarm(String action) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Alarms are scanned in the order the shadow lists them, and the first matching action
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // equals is called on the wanted action, so a saved intent with no action simply fails
            // to match.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Every text the view tree shows, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks depth-first in child order, parents before children, so texts come out in the layout's
     * order.
     */
    private static void collect(View view, List<String> texts) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The three titles of a WaveLoadingView are read from its fields by reflection, top, then
        // center, then bottom.
        for (String title : new String[] {"mTopTitle", "mCenterTitle", "mBottomTitle"}) {
            if (view.getClass().getSimpleName().equals("WaveLoadingView")) {
                texts.add(ReflectionHelpers.getField(view, title));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** An ActivityManager that lists the killed packages and whose memory grows 75 MB (freedPerKill) with each. */
    @Implements(ActivityManager.class)
    public static class FreeingActivityManager extends ShadowActivityManager {

        /**
         * Package names in the order killBackgroundProcesses received them, with duplicates kept.
         */
        public final List<String> killed = new ArrayList<>();
        /**
         * Public and writable, so a test can change it; a negative value makes reported memory
         * drop with each kill.
         */
        public long freedPerKill = 75 * MB;
        /**
         * Running total of freedPerKill; each kill adds the value current at that moment.
         */
        private long freed;

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            // The parent shadow still does its own bookkeeping first.
            super.killBackgroundProcesses(packageName);
            killed.add(packageName);
            freed += freedPerKill;
        }

        @Implementation
        @Override
        protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
            super.getMemoryInfo(outInfo);
            // Adds the total to whatever availMem was set: 1024 MB set plus two kills at 75 MB
            // reports 1174 MB.
            outInfo.availMem += freed;
        }
    }
}
