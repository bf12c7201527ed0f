/*
 * Shows RAM and CPU gauges, a storage bar split into system, cache and free space, and a boost
 * button that runs a timed clean. At start the gauges are filled from CpuUtil, and TaskScan asks
 * the package manager, by reflection, for each installed app's stats. It sums their external cache
 * into mCacheSize, which loadValue turns into the storage bar. A boost click runs a countdown on
 * mAnimateWavehHandler, then runMockInteractor; its callback starts InitClearLoadTask, which kills
 * non-system background processes, shows the result and then starts TaskClean to free cache and
 * redraw the bar. taskRunning, isDialogNeedToShow and a null mContext coordinate these steps
 * across callbacks.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.BidiFormatter;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorreto.memorycleaner.AdsProvider;
import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.VCleanerApplication;
import com.lorreto.memorycleaner.executor.ThreadExecutor;
import com.lorreto.memorycleaner.interactor.MockAction;
import com.lorreto.memorycleaner.interactor.MockActionCallback;
import com.lorreto.memorycleaner.lib.LinearColorBar;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.model.AppsListItem;
import com.lorreto.memorycleaner.util.AnalyticConstants;
import com.lorreto.memorycleaner.util.AppConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.CpuUtil;
import com.lorreto.memorycleaner.util.Logging;
import com.lorreto.memorycleaner.util.SettingsPreferences;
import com.lorreto.memorycleaner.util.UtilMemory;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.itangqi.waveloadingview.WaveLoadingView;

/**
 * Implements MockActionCallback to learn when the timed boost ends, and FABProgressListener to
 * learn when the progress ring around the boost button finishes its animation.
 */
public class HomeActivity extends Activity implements MockActionCallback, FABProgressListener {

    /**
     * Set to this activity in onCreate and set to null in onDestroy; callbacks and task
     * completions check it against null to skip UI work once the activity is destroyed.
     */
    private Context mContext;
    private ActionBrodcastListener mActionBroadcastReceiver;
    private FloatingActionButton mBoostfabButton;
    /**
     * Reflective handles found in initViews; each stays null if its lookup fails, and the scan and
     * clean tasks then fall into their exception paths.
     */
    private Method mGetPackageSizeInfoMethod;
    private Method mFreeStorageAndNotifyMethod;
    private TextView device_memory;
    private ActivityManager mActivityManager;
    /**
     * Running processes left after system processes are filtered out by InitClearLoadTask;
     * showSuccesDialog shows nothing while this is still null, so no dialog appears before a clean
     * has run.
     */
    private List<ActivityManager.RunningAppProcessInfo> mProcesses;
    private FABProgressCircle fabProgressCircle;
    /**
     * Bytes of external cache summed by TaskScan and used as the cache segment of the storage bar;
     * reset to 0 when a scan starts and after a successful TaskClean.
     */
    private long mCacheSize = 0;
    private WaveLoadingView mRamWaveLoadingView, mCPUWaveLoadingView;
    private TaskScan mInitLoadTask;
    private LinearColorBar mColorBar;
    private TextView mSystemSizeText, mCacheSizeText, mFreeSizeText;
    /**
     * True while a boost is running; boost clicks and the button pulse are ignored until the boost
     * callbacks set it back to false.
     */
    private boolean taskRunning;
    private AlertDialog mProDialog, mErrorDialog;
    /**
     * Set true by a boost click and false when settings or the task manager return OK, so only a
     * boost the user started ends with the success dialog.
     */
    private boolean isDialogNeedToShow;
    private Dialog mCustomDialog;
    private TaskClean mTaskClean;
    private SettingsPreferences mSettingsPreference;
    private InitClearLoadTask mInitClearMemoryTask;
    /**
     * Available memory read before and after a clear; their difference is the freed amount shown
     * to the user.
     */
    private long beforeMemory = 0, freeMemory = 0;

    /**
     * Number of non-system processes targeted by the last clear; reset to 0 once the success
     * dialog has used it.
     */
    private int appsSize;

    /**
     * Percentage shown on both gauges during the countdown; starts at 100 and is restored to 100
     * when the countdown ends.
     */
    private int counter = 100;

    /**
     * Drives the countdown: message 1 lowers both gauges by one step per WAVW_ANIM_DURATION, and
     * message 2 starts the timed boost once the count passes zero.
     */
    private Handler mAnimateWavehHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Removing pending copies first keeps a single step queued, even if animateWave is
                // called again during a countdown.
                mAnimateWavehHandler.removeMessages(1);
                counter--;
                // Traced from 100: the first step shows 99 and the last shows 0; on the next
                // message counter is -1, so this branch is skipped and message 2 is scheduled
                // instead.
                if (counter >= 0) {
                    mAnimateWavehHandler.sendEmptyMessageDelayed(1, AppConstants.WAVW_ANIM_DURATION);
                    mRamWaveLoadingView.setProgressValue(counter);
                    mCPUWaveLoadingView.setProgressValue(counter);
                    mRamWaveLoadingView.setCenterTitle(String.valueOf(counter) + "%");
                    mCPUWaveLoadingView.setCenterTitle(String.valueOf(counter) + "%");
                    mCPUWaveLoadingView.setBottomTitle(getString(R.string.ram_usage));

                } else {
                    mAnimateWavehHandler.sendEmptyMessageDelayed(2, AppConstants.WAVW_ANIM_DURATION);
                }

            } else if (msg.what == 2) {
                // Restoring 100 here lets the next boost start its countdown from full.
                counter = 100;
                mAnimateWavehHandler.removeMessages(2);

                runMockInteractor();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        mContext = HomeActivity.this;
        // Must run first: it finds the wave views and the boost button that the calls below use,
        // and it looks up the reflective method that the scan task calls.
        initViews();
        fabListeners();
        initAds();
        initInteristitialAds();
        getTotalMemoryUses();
        // Fills the storage bar once the scan has summed each app's cache size.
        startScanLoadTask();
        // The two dialog checks run before createShortcut clears the first-time flag, so neither
        // dialog shows on the very first launch.
        showProAppDialog();
        showNormalPushMessageDialog();
        createShortcut();
        showPromotion(getIntent());
        // May start UpdatesActivity and finish this one right after the tasks above were started;
        // onDestroy then cancels them.
        updateApp();
        setSchedule();

    }

    /**
     * Enable all the schedule if it's already on
     */
    private void setSchedule() {
        // Runs only once, because the flag is cleared at once; each schedule that is turned on is
        // stopped before it is started, so it is never set twice.
        if (SettingsPreferences.isFirstTimeForSchedule(mContext)) {
            SettingsPreferences.setFirstTimeForSchedule(mContext, false);
            mSettingsPreference = new SettingsPreferences();
            // Every hour memory clean schedule
            if (mSettingsPreference.isHourCleaningOn(mContext)) {
                AppUtils.stopEveryHourBoosterSchedule(mContext);
                AppUtils.startEveryHourBoosterSchedule(mContext);
            }
            if (mSettingsPreference.isGameBoostingOn(mContext)) {
                AppUtils.stopGameBoosterSchedule(mContext);
                AppUtils.startGameBoosterServiceSchedule(mContext);
            }
        }
    }

    private void updateApp() {
        // When an update is flagged, the home screen is swapped for UpdatesActivity and this
        // activity finishes.
        if (SettingsPreferences.isAppUpdateAvailable(mContext)) {
            Intent intent = new Intent(mContext, UpdatesActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showNormalPushMessageDialog() {
        // Appears on every launch while its flag is set, because only the OK button in
        // showAlertDialog clears the flag.
        if (SettingsPreferences.isNormalDialogShow(mContext) && !SettingsPreferences.isFirstTimeUser(mContext)) {
            showAlertDialog(mContext, SettingsPreferences.getNormalDialogMessage(mContext));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the new intent; the banner is set up again
        // for it.
        super.onNewIntent(intent);
        setIntent(intent);
        initAds();
        showPromotion(intent);
    }

    private void showPromotion(Intent intent) {
    }


    /**
     * Builds an OK-only message dialog with a Holo light theme on API 11 and up, and a plain light
     * theme below that. Any exception while building or showing it is swallowed, so mErrorDialog
     * may stay null. mErrorDialog is shared with showUpdateDialog, so onDestroy dismisses
     * whichever dialog was created last.
     */
    public void showAlertDialog(Context context, String msg) {
        mErrorDialog = null;
        try {
            AlertDialog.Builder builder;
            ContextThemeWrapper themedContext;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Light_NoTitleBar);
            }
            builder = new AlertDialog.Builder(themedContext);

            builder.setMessage(msg).setTitle(context.getResources().getString(R.string.msg_for_you));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Pressing OK clears the flag, so the message stops showing on later launches.
                    SettingsPreferences.setNormalDialogShow(context, false);
                    dialog.dismiss();
                }
            });
            mErrorDialog = builder.create();
            mErrorDialog.show();
        } catch (Exception e) {
        }
    }

    private void showProAppDialog() {
        // The flag is cleared before the dialog is built, so the pro offer shows at most once for
        // each time the flag is set, whichever button is pressed.
        if (SettingsPreferences.isProAppDialogShow(mContext) && !SettingsPreferences.isFirstTimeUser(mContext)) {
            SettingsPreferences.setProAppDialogShow(mContext, false);
            showGetProDialog(mContext, getString(R.string.msg_for_you), SettingsPreferences.getProAppMessage(mContext));
        }
    }

    private void createShortcut() {
        // Work done once on the first launch: the install is tracked, the ad and analytics
        // schedules are set and the home shortcut is created; clearing the flag makes later
        // launches skip it.
        if (SettingsPreferences.isFirstTimeUser(mContext)) {
            SettingsPreferences.setFirstTimeUser(mContext, false);
            GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_APP_INSTALLED);
            // 2 days
            AppUtils.scheduleAdsNeedToShow(mContext, AppConstants.ADS_SHOW_DURATION);
            // Send analytic report every 2 hours
            AppUtils.scheduleAnalyticSend(mContext, AnalyticConstants.GOOGLE_ANALYTICS_SEND_DURATION);
            AppUtils.createShortCut(mContext);
        }

    }

    /**
     * Runs on each boost click. A stored counter rises by one per click until it equals the
     * configured count; then it resets to 1 and the ad shows if it has loaded. With a count of 3
     * and the counter at 1, two clicks raise it to 2 and then 3, and the third click shows the ad.
     */
    private void showIntestial() {
        if (AppUtils.isInsterstialAdsNeedToShow(mContext) && AppUtils.isInternetConnected(mContext) && !TextUtils.isEmpty(AdsProvider.getInterstitialId1(mContext))) {
            if (AdsProvider.getInterstitial1Count(mContext) == AdsProvider.getInterstitial1AppCounter(mContext)) {
                AdsProvider.setInterstitial1AppCounter(mContext, 1);
                // An ad that has not loaded yet is skipped without reloading here; a new one is
                // created only when the interstitial or context is missing.
                if (null != mContext && null != interstitial) {
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                } else {
                    initInteristitialAds();
                }
            } else {
                AdsProvider.setInterstitial1AppCounter(mContext, (AdsProvider.getInterstitial1AppCounter(mContext) + 1));
            }
        }
    }

    /**
     * Replaced by a fresh instance after every close, so a newly loaded ad is ready for the next
     * showing.
     */
    private InterstitialAd interstitial;

    private void initInteristitialAds() {
        interstitial = new InterstitialAd(mContext);
        interstitial.setAdUnitId(AdsProvider.getInterstitialId1(mContext));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logging.d("onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Logging.d("onAdOpened");
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                Logging.d("onAdLoaded");
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                Logging.d("onAdClosed");
                // Loads a new ad for the next show unless the activity has already been destroyed.
                if (null != mContext)
                    initInteristitialAds();
            }
        });
    }

    /*
     * Initialisation of all the views
     */
    private void initViews() {
        try {
            // Both methods are looked up by name on the runtime PackageManager class. If the
            // lookup throws, the stack trace is printed and the fields stay null.
            mGetPackageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            mFreeStorageAndNotifyMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Each ACTION_INTENT_CPU_USAGE broadcast redraws the gauges through onGetCpuUsage; the
        // receiver is unregistered in onDestroy.
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.ACTION_INTENT_CPU_USAGE);
        registerReceiver(mActionBroadcastReceiver, intentFilter);
        mBoostfabButton = (FloatingActionButton) findViewById(R.id.fab);
        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);

        mRamWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView5);
        mCPUWaveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView6);

        device_memory = (TextView) findViewById(R.id.device_memory);

        findViewById(R.id.fab_settings).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                // Request codes 1000 and 1001 are the ones onActivityResult treats as a returning
                // screen.
                startActivityForResult(intent, 1000);
            }

        });

        findViewById(R.id.fab_taskmanager).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, TaskManagerActivity.class);
                startActivityForResult(intent, 1001);
            }

        });
    }

    private void showSuccesDialog(long freeMemory) {

        Logging.d("HOME appsSize-->"+appsSize);
        // Both guards are needed: mProcesses shows that a clear has run, and isDialogNeedToShow
        // shows that it came from a boost click.
        if (null != mProcesses && isDialogNeedToShow) {
        // Example: with 5 apps and 150 freed, the text reads remove, 5, apps_free, 150 directly
        // followed by the mb string, then memory, each taken from string resources.
        String message =  getString(R.string.remove) + " " + appsSize + " " + getString(R.string.apps_free)
                                + " " + freeMemory
                                + getString(R.string.mb) + " " + getString(R.string.memory);
            new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(getString(R.string.good_job))
                    .setContentText(message)
                    .show();
            appsSize = 0;
            GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_MEMORY_CLEAN_SUCCESSFULLY);
            // The freed amount with the mb string appended fills the placeholder of the
            // launch-analytics format.
            String memoryAnalytic = String.format(AnalyticConstants.ANALYTIC_MEMORY_CLEAN_LAUNCHED, String.valueOf(freeMemory) + (getString(R.string.mb)));
            GoogleAnalyticManager.getInstance().saveTracking(mContext, memoryAnalytic);

        }
    }

    private void cleanMemory() {
        startInitClearMemoryTask();
    }

    private void startInitClearMemoryTask() {
        // Any earlier clear is cancelled with interruption before a new one starts, so only the
        // latest run reports back.
        if (mInitClearMemoryTask != null) {
            mInitClearMemoryTask.cancel(true);
            mInitClearMemoryTask = null;
        }
        mInitClearMemoryTask = new InitClearLoadTask();
        mInitClearMemoryTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // When settings or the task manager return OK, the countdown and clean run without the
            // success dialog; this path does not check taskRunning.
            if (requestCode == 1000 || requestCode == 1001) {
                isDialogNeedToShow = false;
                animateWave();
            }
        }
    }

    /**
     * Initialises CpuUtil and starts its monitoring, then writes the current RAM percentage and
     * CPU usage onto the gauges and colours them. It runs at creation and again after each boost
     * has finished.
     */
    private void getTotalMemoryUses() {
        CpuUtil.initCpuUtil(mContext);
        CpuUtil.startCpuMonitoring();
        int ramPercentage = (int) CpuUtil.getMemoryUsePercentage();
        int cpuUsage = CpuUtil.getProcessCpuUsage();

        mRamWaveLoadingView.setProgressValue(ramPercentage);
        mCPUWaveLoadingView.setProgressValue(cpuUsage);

        mRamWaveLoadingView.setTopTitle(getString(R.string.ram));
        mRamWaveLoadingView.setCenterTitle(String.valueOf(ramPercentage) + "%");
        mRamWaveLoadingView.setBottomTitle(getString(R.string.ram_usage));

        mCPUWaveLoadingView.setTopTitle(getString(R.string.cpu));
        mCPUWaveLoadingView.setCenterTitle(String.valueOf(cpuUsage) + "%");
        mCPUWaveLoadingView.setBottomTitle(getString(R.string.ram_usage));

        setWaveColor(ramPercentage, cpuUsage);
    }

    /**
     * Monitoring is stopped for the countdown; getTotalMemoryUses starts it again once the boost
     * completes.
     */
    private void animateWave() {
        CpuUtil.initCpuUtil(mContext);
        CpuUtil.stopCpuMonitoring();
        mAnimateWavehHandler.sendEmptyMessageDelayed(1, AppConstants.WAVW_ANIM_DURATION);

    }

    private void setWaveColor(int ramPercentage, int cpuPercentage) {
        // Both checks share one button. The pulse runs while either RAM or CPU is at 50 or more,
        // and is cleared only when both are below 50.
        if (ramPercentage >= 50) {
            mRamWaveLoadingView.setWaveColor(getResources().getColor(R.color.colorAccent));
            animateFab();
        } else {
            mRamWaveLoadingView.setWaveColor(getResources().getColor(R.color.green));
            mBoostfabButton.clearAnimation();
        }

        if (cpuPercentage >= 50) {
            mCPUWaveLoadingView.setWaveColor(getResources().getColor(R.color.colorAccent));
            animateFab();
        } else {
            mCPUWaveLoadingView.setWaveColor(getResources().getColor(R.color.green));
            if (ramPercentage < 50) {
                mBoostfabButton.clearAnimation();
            }
        }
    }

    private void animateFab() {
        // No pulse while a boost runs. The set plays the zoom-out first and starts the zoom-in
        // after the zoom-out's duration; fill-after keeps the button at the end state of the set.
        if (!taskRunning) {
            Animation zoomIn = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
            Animation zoomOut = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(zoomOut);

            zoomIn.setDuration(zoomIn.getDuration());
            zoomIn.setStartOffset(zoomOut.getDuration());
            animationSet.addAnimation(zoomIn);

            animationSet.setFillAfter(true);
            mBoostfabButton.startAnimation(animationSet);

        }
    }

    private void initAds() {
        RelativeLayout bottomAdsView = (RelativeLayout) findViewById(R.id.bottom_ads_view);
        // Places the banner for the configured banner id into the bottom ad container.
        AppUtils.setAdsView(HomeActivity.this, bottomAdsView, AdsProvider.getBannerId1(mContext));
    }

    /**
     * Receives the CPU usage broadcast registered in initViews and passes it to onGetCpuUsage.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.ACTION_INTENT_CPU_USAGE)) {
                onGetCpuUsage();
            }
        }
    }


    /**
     * Same as getTotalMemoryUses but reads CpuUtil without initialising it or starting monitoring,
     * so it is suited to repeated broadcasts.
     */
    private void refreshView() {
        int ramPercentage = (int) CpuUtil.getMemoryUsePercentage();
        int cpuUsage = CpuUtil.getProcessCpuUsage();
        mRamWaveLoadingView.setProgressValue(ramPercentage);
        mCPUWaveLoadingView.setProgressValue(cpuUsage);
        mRamWaveLoadingView.setTopTitle(getString(R.string.ram));
        mRamWaveLoadingView.setCenterTitle(String.valueOf(ramPercentage) + "%");
        mRamWaveLoadingView.setBottomTitle(getString(R.string.ram_usage));

        mCPUWaveLoadingView.setTopTitle(getString(R.string.cpu));
        mCPUWaveLoadingView.setCenterTitle(String.valueOf(cpuUsage) + "%");
        mCPUWaveLoadingView.setBottomTitle(getString(R.string.ram_usage));

        setWaveColor(ramPercentage, cpuUsage);

    }

    /**
     * Derives the three storage segments in bytes: free comes from available blocks, cache from
     * mCacheSize, and system is whatever is left of the total. Example: total 32 GB, free 10 GB
     * and cache 2 GB leave 20 GB for system.
     */
    private void loadValue() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());


        // Block counts are cast to long before multiplying, because 8,000,000 blocks of 4096 bytes
        // is about 32.8 billion, far past the int limit.
        long totalMemory = (long) stat.getBlockCount() * stat.getBlockSize();
        long medMemory = mCacheSize;
        long lowMemory = (long) stat.getAvailableBlocks() * stat.getBlockSize();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Emulated external storage lives on the data partition, so its blocks are added only
            // when it is separate storage; otherwise the same space would be counted twice.
            if (!Environment.isExternalStorageEmulated()) {
                stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                totalMemory += (long) stat.getBlockCount() * stat.getBlockSize();
                lowMemory += (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        }

        long highMemory = totalMemory - medMemory - lowMemory;

        updateStorageUsage(totalMemory, lowMemory, medMemory, highMemory);
    }

    private void startScanLoadTask() {
        // Any earlier scan is cancelled with interruption, so only the newest scan calls
        // loadValue.
        if (mInitLoadTask != null) {
            mInitLoadTask.cancel(true);
            mInitLoadTask = null;
        }
        mInitLoadTask = new TaskScan();
        mInitLoadTask.execute();
    }

    // Color bar on the top
    public void updateStorageUsage(long total, long low, long med, long high) {
        // Views are looked up again on every call. Each size is formatted by
        // Formatter.formatShortFileSize and wrapped by BidiFormatter so it reads correctly inside
        // right-to-left text.
        device_memory.setText(getString(R.string.apps_list_header_title));
        mColorBar = (LinearColorBar) findViewById(R.id.color_bar);
        mColorBar.setColors(getResources().getColor(R.color.apps_list_system_memory), getResources().getColor(R.color.apps_list_free_memory),
                getResources().getColor(R.color.apps_list_cache_memory));
        mSystemSizeText = (TextView) findViewById(R.id.systemSize);
        mCacheSizeText = (TextView) findViewById(R.id.cacheSize);
        mFreeSizeText = (TextView) findViewById(R.id.freeSize);

        final BidiFormatter bidiFormatter = BidiFormatter.getInstance();
        String sizeStr = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(mContext, low));
        mFreeSizeText.setText(mContext.getString(R.string.apps_list_header_memory, sizeStr));
        sizeStr = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(mContext, med));
        mCacheSizeText.setText(mContext.getString(R.string.apps_list_header_memory, sizeStr));
        sizeStr = bidiFormatter.unicodeWrap(Formatter.formatShortFileSize(mContext, high));
        mSystemSizeText.setText(mContext.getString(R.string.apps_list_header_memory, sizeStr));
        // The setRatios arguments line up with the system, free, cache order given to setColors.
        // A total of 0 gives NaN or infinite ratios, because float division does not throw.
        float ratioHighFloat = ((float) high) / total;
        float ratioMedFloat = ((float) med) / total;
        float ratioLowFloat = ((float) low) / total;
        mColorBar.setRatios(ratioHighFloat, ratioLowFloat, ratioMedFloat);
    }

    public void fabListeners() {
        // Registers this activity so onFABProgressAnimationEnd is called when the progress ring
        // finishes.
        fabProgressCircle.attachListener(this);
        mBoostfabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clicks during a running boost are ignored. Otherwise the success dialog is
                // enabled, the progress ring shows, the pulse stops and the countdown starts; the
                // interstitial check and click tracking run alongside.
                if (!taskRunning) {
                    isDialogNeedToShow = true;
                    fabProgressCircle.show();
                    mBoostfabButton.clearAnimation();
                    animateWave();
                    showIntestial();
                    GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_BOSSTER_BUTTON_CLICKED);
                }
            }
        });
    }

    /**
     * Hands a MockAction lasting CLEAN_BOOST_DURATION to a new ThreadExecutor; taskRunning becomes
     * true only if run returns without throwing, and completion arrives through
     * onMockActionComplete.
     */
    private void runMockInteractor() {

        try {
            ThreadExecutor executor = new ThreadExecutor();
            executor.run(new MockAction(this, AppConstants.CLEAN_BOOST_DURATION));
            taskRunning = true;
        } catch (Exception e) {
            taskRunning = false;
        }
    }


    @Override
    public void onMockActionComplete() {
        // Starts the memory clear, ends the boost state and closes the progress ring. CPU
        // monitoring is stopped and then started again through getTotalMemoryUses, which also
        // redraws the gauges.
        if (null != mContext) {
            cleanMemory();
            taskRunning = false;

            fabProgressCircle.beginFinalAnimation();
            fabProgressCircle.hide();
            fabProgressCircle.setReusable(true);
            CpuUtil.initCpuUtil(mContext);
            CpuUtil.stopCpuMonitoring();
            getTotalMemoryUses();

        }

    }

    @Override
    public void onFABProgressAnimationEnd() {
        if (null != mContext) {

            taskRunning = false;
            fabProgressCircle.beginFinalAnimation();
            fabProgressCircle.hide();
            fabProgressCircle.setReusable(true);
        }
    }

    public void onGetCpuUsage() {
        // Views are cleared in onDestroy, so a broadcast that arrives after destruction is
        // ignored.
        if (null != mContext)
            refreshView();
    }

    /**
     * Cancels any earlier cache clean with interruption before starting a new one.
     */
    private void startCleanTask() {
        if (mTaskClean != null) {
            mTaskClean.cancel(true);
            mTaskClean = null;
        }
        mTaskClean = new TaskClean();
        mTaskClean.execute();
    }

    private static boolean hasPermission(Context context, String perm) {
        // Runtime check through ContextCompat; true only when the permission is currently granted.
        return (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, perm));
    }

    /**
     * Gates the reflective storage free in TaskClean; without this permission the call is skipped.
     */
    public static boolean canCleanInternalCache(Context context) {
        return hasPermission(context, "android.permission.CLEAR_APP_CACHE");
    }

    public static boolean canCleanExternalCache(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    // Rate dialog shown on back press
    private void showRateDialog(String title, String message, String okBtn, String cancelBtn, boolean singleButtonEnabled) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.rate_dialog_view, null);
        Button okButton = (Button) view.findViewById(R.id.ok_button);
        Button cancelButton = (Button) view.findViewById(R.id.cancel_button);
        TextView titleTextview = (TextView) view.findViewById(R.id.title_textview);
        TextView messageTextview = (TextView) view.findViewById(R.id.message_textview);
        ImageView like_imageview = (ImageView) view.findViewById(R.id.like_imageview);
        Button like_button = (Button) view.findViewById(R.id.like_button);

        if (null != mCustomDialog) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }

        mCustomDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mCustomDialog.setContentView(view);
        mCustomDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        arg0.dismiss();
                        break;
                }
                // The back key is left unconsumed after the dismiss, so the dialog's own key
                // handling still runs.
                return false;
            }
        });

        mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        like_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
                showSocialShareDialog();
            }
        });
        like_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCustomDialog.dismiss();
                showSocialShareDialog();
            }
        });

        mCustomDialog.setCanceledOnTouchOutside(false);
        titleTextview.setText(title);
        messageTextview.setText(message);
        if (singleButtonEnabled) {
            okButton.setText(okBtn);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okBtn);
            cancelButton.setText(cancelBtn);
        }
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
                //For update click
                updateClicked();
                // Closing the activity here makes the back press that opened this dialog end in an
                // exit either way.
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
                //For not now click
                finish();
            }
        });
        mCustomDialog.show();

    }

    // Social share dialog
    private void showSocialShareDialog() {
        // Builds a share sheet with a Holo light theme on API 11 and up. Each network option
        // dismisses the sheet, shares a link built by AppUtils.makeUrl from that network's message
        // string and logs its own analytic event.
        ContextThemeWrapper themedContext;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            themedContext = new ContextThemeWrapper(HomeActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            themedContext = new ContextThemeWrapper(HomeActivity.this,
                    android.R.style.Theme_Light_NoTitleBar);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(themedContext).create();

        View dialogLayout = getLayoutInflater().inflate(R.layout.social_share_layout, null);
        // Gives the dialog window the PauseDialogAnimation style for its transitions.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        alertDialog.setView(dialogLayout);
        LinearLayout facebook_view = (LinearLayout) dialogLayout.findViewById(R.id.facebook_view);
        LinearLayout twitter_view = (LinearLayout) dialogLayout.findViewById(R.id.twitter_view);
        LinearLayout google_plus_view = (LinearLayout) dialogLayout
                .findViewById(R.id.google_plus_view);
        LinearLayout whatsapp_view = (LinearLayout) dialogLayout.findViewById(R.id.whatsapp_view);
        RelativeLayout back_view = (RelativeLayout) dialogLayout.findViewById(R.id.back_view);
        RelativeLayout layout = (RelativeLayout) dialogLayout.findViewById(R.id.title_bar_view);

        back_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        facebook_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AppUtils.shareOnFB(mContext, AppUtils.makeUrl(mContext, getString(R.string.fb_message)));
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SHARE_BY_FACEBOOK);
            }
        });

        twitter_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AppUtils.shareOnTwitter(mContext,
                        AppUtils.makeUrl(mContext, getString(R.string.twitter_message)));
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SHARE_BY_TWITTER);
            }
        });

        google_plus_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AppUtils.shareOnGplus(HomeActivity.this,
                        AppUtils.makeUrl(mContext, getString(R.string.gplus_message)));
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SHARE_BY_GOOGLE_PLUS);
            }
        });

        whatsapp_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                AppUtils.shareOnWhatsApp(HomeActivity.this,
                        AppUtils.makeUrl(mContext, getString(R.string.whatapp_message)));
                GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_SHARE_BY_WHATSAPP);
            }
        });
        alertDialog.show();
    }

    private void updateClicked() {
        try {
            // Tries the market scheme first; when no activity can handle it, the browser opens
            // PLAYSTORE_URL followed by the package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));

        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VCleanerApplication.PLAYSTORE_URL + mContext.getPackageName())));
        }
    }

    @Override
    public void onBackPressed() {
        // Checks in order: the rate prompt, once, since its flag is cleared before it shows, with
        // an empty configured message replaced by rate_app_desc; then the update dialog while its
        // flag is set and its message is not empty; otherwise normal back.
        if (SettingsPreferences.isRateDialogShow(mContext)) {
            SettingsPreferences.setRateDialogShow(mContext, false);
            String message = SettingsPreferences.getRateDialogMessage(mContext);
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.rate_app_desc);
            }
            showRateDialog(getString(R.string.rate_app), message, getString(R.string.rate_now), getString(R.string.later), false);
        } else if (SettingsPreferences.isMandataryUpdateDialogShow(mContext) && !TextUtils.isEmpty(SettingsPreferences.getMandataryUpdateMessage(mContext))) {
            showUpdateDialog(mContext, SettingsPreferences.getMandataryUpdateMessage(mContext));
        } else {
            super.onBackPressed();
        }
    }


    /**
     * The neutral button labelled no only dismisses; the negative button labelled ok opens the
     * configured pro app URL. Exceptions are printed and mProDialog may stay null.
     */
    private void showGetProDialog(Context context, String title, String msg) {
        mProDialog = null;
        try {
            AlertDialog.Builder builder;
            ContextThemeWrapper themedContext;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Light_NoTitleBar);
            }
            builder = new AlertDialog.Builder(themedContext);
            builder.setMessage(msg).setTitle(title);
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    AppUtils.launchUrl(mContext, SettingsPreferences.getProAppUrl(mContext));
                    dialog.dismiss();
                }
            });
            mProDialog = builder.create();
            mProDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every button clears the update flag. Later also schedules the dialog to return after
     * MANDATARY_UPDATE_DURATION, and yes opens the store listing through updateClicked.
     */
    private void showUpdateDialog(Context context, String msg) {
        mErrorDialog = null;
        try {
            AlertDialog.Builder builder;
            ContextThemeWrapper themedContext;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(context,
                        android.R.style.Theme_Light_NoTitleBar);
            }
            builder = new AlertDialog.Builder(themedContext);
            builder.setMessage(msg).setTitle(context.getResources().getString(R.string.update_available));
            builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    SettingsPreferences.setMandataryUpdateDialogShow(context, false);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    SettingsPreferences.setMandataryUpdateDialogShow(context, false);
                    // One day before the update dialog is offered again.
                    AppUtils.scheduleMandataryUpdateDialog(context, AppConstants.MANDATARY_UPDATE_DURATION);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    SettingsPreferences.setMandataryUpdateDialogShow(context, false);
                    updateClicked();
                    dialog.dismiss();
                }
            });
            mErrorDialog = builder.create();
            mErrorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes this app's own cache directory tree, the directory included; any exception is
     * swallowed.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children are deleted before their parent, and the first child that fails to
     * delete stops the walk and returns false. A plain file skips the loop and is deleted
     * directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    @Override
    protected void onDestroy() {
        // Stops monitoring and the receiver first, so no broadcast reaches views that are about to
        // be cleared.
        CpuUtil.stopCpuMonitoring();
        if (null != mActionBroadcastReceiver) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }

        if (mTaskClean != null) {
            mTaskClean.cancel(true);
            mTaskClean = null;
        }

        if (mInitLoadTask != null) {
            mInitLoadTask.cancel(true);
            mInitLoadTask = null;
        }

        if (null != mCustomDialog) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }

        // Removing both message kinds stops any countdown step or boost start from running after
        // the views are set to null.
        if (mAnimateWavehHandler != null) {
            mAnimateWavehHandler.removeMessages(1);
            mAnimateWavehHandler.removeMessages(2);
            mAnimateWavehHandler = null;
        }

        if (mInitClearMemoryTask != null) {
            mInitClearMemoryTask.cancel(true);
            mInitClearMemoryTask = null;
        }

        if (null != mProDialog) {
            mProDialog.dismiss();
        }
        if (null != mErrorDialog) {
            mErrorDialog.dismiss();
        }
        mProDialog = null;
        mErrorDialog = null;
        mGetPackageSizeInfoMethod = null;
        mFreeStorageAndNotifyMethod = null;
        mInitLoadTask = null;
        device_memory = null;
        mActivityManager = null;
        fabProgressCircle = null;
        mProcesses = null;
        mRamWaveLoadingView = null;
        mCPUWaveLoadingView = null;
        // Cleared last; every pending task completion and callback checks it and skips its UI
        // work.
        mContext = null;

        super.onDestroy();
    }

    /*
     *Clean Cache
     */
    private class TaskClean extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Clean internal storage
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                final StatFs internal = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                if (canCleanInternalCache(mContext)) {
                    mFreeStorageAndNotifyMethod.invoke(getPackageManager(),
                            (long) internal.getBlockCount() * internal.getBlockSize(),
                            new IPackageDataObserver.Stub() {
                                @Override
                                public void onRemoveCompleted(final String packageName, final boolean succeeded) throws RemoteException {
                                    countDownLatch.countDown();
                                }
                            });
                } else {
                    countDownLatch.countDown();
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    if (isExternalStorageWritable()) {
                        final File externalDataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                        final String externalCachePath = externalDataDirectory.getAbsolutePath() + "/%s/cache";
                        if (externalDataDirectory.isDirectory()) {
                            // For a folder named com.example.app the target is the external root
                            // plus /Android/data/com.example.app/cache.
                            for (File directory : externalDataDirectory.listFiles()) { // Each app's directory in `/Android/data`
                                if (!deleteDirectory(new File(String.format(externalCachePath, directory.getName())), true)) {
                                    Log.e("TEST", "External storage suddenly becomes unavailable");
                                    return false;
                                }
                            }
                        } else {
                            Log.e("TEST", "External data directory is not a directory!");
                        }
                    } else {
                        Log.d("TEST", "External storage is unavailable");
                    }
                }
                // Waiting comes last, so the external deletion runs while the system frees
                // storage.
                countDownLatch.await();
            } catch (InterruptedException | IllegalAccessException e) {
                e.printStackTrace();
                Log.d("TEST", "Clean Err->"+e.getMessage());
            }
            catch (Exception e){
                Log.d("TEST", "Clean Err->"+e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // After a successful clean the cache segment is zeroed and the bar recomputed.
            // Example: before it, total 32 GB, free 10 GB, cache 2 GB; if free becomes 12 GB,
            // system stays 20 GB.
            if (null != mContext && result) {
                mCacheSize = 0;
                loadValue();
            }
        }

        /**
         * Recursively delete everything in `directory`.
         */
        private boolean deleteDirectory(File directory, boolean deleteEmptyDirectory) {
            // Returns false only when external storage is not mounted, which aborts the caller's
            // loop. The top call with deleteEmptyDirectory true treats a missing path or a plain
            // file as nothing to do; children are called with false so their files are deleted.
            // The result of delete is ignored, so a file that cannot be removed does not stop the
            // walk.
            if (isExternalStorageWritable()) {
                if (directory == null || !directory.exists() || (deleteEmptyDirectory && !directory.isDirectory())) {
                    return true;
                }
                if (directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File childFile : files) {
                            if (!deleteDirectory(childFile, false)) {
                                return false;
                            }
                        }
                    }
                }
                directory.delete();
                return true;
            }
            return false;
        }

        /* Checks if external storage is available for read and write */
        private boolean isExternalStorageWritable() {
            // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state);
        }

    }

    /**
     * Requests stats for every installed app through the reflective getPackageSizeInfo. Results
     * arrive on observer callbacks; a latch with one count per package holds the task until every
     * package has reported, then the storage bar is redrawn.
     */
    private class TaskScan extends AsyncTask<Void, Integer, List<AppsListItem>> {
        private int mAppCount = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<AppsListItem> doInBackground(Void... params) {
            // Zeroed before any callback arrives, so each scan sums from scratch.
            mCacheSize = 0;
            List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(
                    PackageManager.GET_META_DATA);
            publishProgress(0, packages.size());

            // Sized to the package count, so await returns only after each observer has counted
            // down once.
            final CountDownLatch countDownLatch = new CountDownLatch(packages.size());
            final List<AppsListItem> apps = new ArrayList<AppsListItem>();
            try {
                for (final ApplicationInfo pkg : packages) {
                    mGetPackageSizeInfoMethod
                            .invoke(getPackageManager(), pkg.packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                                        throws android.os.RemoteException {
                                    // Observer callbacks can arrive on several binder threads at
                                    // once, so adding to the list, raising the progress count and
                                    // summing mCacheSize are done under the list's lock.
                                    synchronized (apps) {
                                        publishProgress(++mAppCount, packages.size());
                                        mCacheSize += addPackage(apps, pStats, succeeded);
                                    }
                                    synchronized (countDownLatch) {
                                        countDownLatch.countDown();
                                    }
                                }
                            });
                }
                countDownLatch.await();
            } catch (InvocationTargetException | InterruptedException | IllegalAccessException | NullPointerException e) {
                // NullPointerException: the lookup in initViews failed, so the scan lists nothing.
                e.printStackTrace();
            }
            return new ArrayList<AppsListItem>(apps);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(List<AppsListItem> result) {
            // Runs after await, so mCacheSize already holds the full sum.
            if (null != mContext) {
                loadValue();
            }
        }

        /**
         * Counts only external cache, and only on API 11 and up. Packages whose stats failed or
         * have no external cache return 0 and are not listed. Example: 5,242,880 bytes of external
         * cache adds an item and returns 5,242,880. If the label lookup throws
         * NameNotFoundException the size is still returned, so it counts toward the total without
         * being listed.
         */
        private long addPackage(List<AppsListItem> apps, PackageStats pStats, boolean succeeded) {
            long cacheSize = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                cacheSize += pStats.externalCacheSize;
            }

            if (succeeded && cacheSize > 0) {
                try {
                    final PackageManager packageManager = getPackageManager();
                    final ApplicationInfo info = packageManager.getApplicationInfo(
                            pStats.packageName, PackageManager.GET_META_DATA);

                    apps.add(new AppsListItem(pStats.packageName, packageManager.getApplicationLabel(info).toString(), packageManager
                            .getApplicationIcon(pStats.packageName), cacheSize));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                cacheSize = 0;
            }
            return cacheSize;
        }
    }

    /**
     * Measures available memory before and after killing the non-system background processes, then
     * reports the difference and starts the cache clean.
     */
    public class InitClearLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Available memory read on the UI thread once the kills are done.
         */
        long afterMemory;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the reading is taken before any
            // process is killed.
            if (null != mContext)
                beforeMemory = UtilMemory.getAvailableMemory(mContext);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mProcesses = mActivityManager.getRunningAppProcesses();

                // Filters in place. Example: with system, system, app, index 0 is removed twice in
                // a row because the index steps back after each removal, and then the app at index
                // 0 is kept.
                for (int i = 0; i < mProcesses.size(); i++) {
                    final ActivityManager.RunningAppProcessInfo process = mProcesses.get(i);
                    if (AppUtils.IsSystemProcessName(mContext, process.processName)) {
                        mProcesses.remove(i);
                        // Recheck the element shifted into this index
                        i--;
                    }
                }
                if (null != mProcesses) {
                    // The count is taken after system processes are filtered out, so the success
                    // message counts only the processes that are killed.
                    appsSize = mProcesses.size();
                }
                for (int i = 0; i < mProcesses.size(); i++) {
                    // Each remaining process name is passed to killBackgroundProcesses.
                    mActivityManager.killBackgroundProcesses(mProcesses.get(i).processName);
                }
                trimCache(mContext);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("TEST", "InitClearLoadTask ERR->"+e.getMessage());
                // On any exception the result is false, but onPostExecute ignores the result and
                // still reports and starts the cache clean.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (null != mContext) {
                // Read on the UI thread after the background kills have finished.
                afterMemory = UtilMemory.getAvailableMemory(mContext);
                fabProgressCircle.beginFinalAnimation();
                fabProgressCircle.hide();
                fabProgressCircle.setReusable(true);

                if (isDialogNeedToShow) {
                    // Freed amount is after minus before. For example, before 800 and after 950
                    // reports 150. If memory went down instead, the dialog shows 0.
                    freeMemory = afterMemory - beforeMemory;
                    if (freeMemory >= 0) {
                        showSuccesDialog(freeMemory);
                    }else{
                        showSuccesDialog(0);
                    }
                }

                // Runs after every clear, whether or not the dialog was shown or the clear
                // succeeded.
                startCleanTask();
            }
        }

    }
}
