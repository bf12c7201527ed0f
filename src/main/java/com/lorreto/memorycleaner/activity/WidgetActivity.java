/*
 * Runs a one-tap memory boost. onCreate logs an analytic event, binds views and clicks the
 * progress button in code, which starts a Timer-driven progress bar. It then launches
 * InitClearLoadTask, which kills non-system background processes and measures available memory
 * before and after. The two run independently; when progress reaches 100, the handler shows a
 * success dialog with the process count and freed memory, and a later delayed message closes the
 * activity. mContext serves as an alive flag: onDestroy nulls it, and the handler, the timer
 * runnable and the task callbacks check it before touching views.
 */
package com.lorreto.memorycleaner.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenjuly.library.ArrowDownloadButton;
import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.util.AnalyticConstants;
import com.lorreto.memorycleaner.util.AppConstants;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.UtilMemory;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetActivity extends Activity {

    private Context mContext;
    /**
     * Number of times the button listener has run; it starts at 0, so the first click takes the
     * animating branch.
     */
    private int count = 0;
    /**
     * Percent shown on the button, raised by 1 on each timer tick.
     */
    private int progress = 0;
    private TextView bossting_text;
    private Animation mAnimation;
    /**
     * before and after are read in UI-thread task callbacks; freeMemory is after minus before and
     * stays 0 until the task finishes.
     */
    private long afterMemory = 0;
    private ActivityManager mActivityManager;
    private long beforeMemory = 0;
    private InitClearLoadTask mInitClearMemoryTask;
    private long freeMemory = 0;
    private Timer mTimer;
    private SweetAlertDialog mSweetAlertDialog;
    private ArrowDownloadButton mArrowDownloadButton;
    /**
     * Count of non-system processes targeted by the last task run, reset to 0 once it has been
     * reported.
     */
    private int appsSize = 0;
    private List<ActivityManager.RunningAppProcessInfo> mProcesses;

    /**
     * Message 1 closes the activity; message 2 ends the boosting state and shows the result
     * dialog. Both are posted with delays and may arrive after onDestroy, hence the mContext
     * check.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (mContext == null) {
                return;
            }

            if (msg.what == 1) {
                mHandler.removeMessages(1);
                finish();
            } else if (msg.what == 2) {
                bossting_text.setVisibility(View.GONE);
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);
                showSuccessDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_layout);
        mContext = this;
        GoogleAnalyticManager.getInstance().saveTracking(mContext, AnalyticConstants.ANALYTIC_ONE_TAB_LAUNCHED);
        initView();
        // performClick runs the listener synchronously, so the animation and timer start before
        // the memory task below.
        mArrowDownloadButton.performClick();
        startInitClearMemoryTask();

    }


    private void startTextAnimation() {
        // Fades the boosting label from invisible to opaque over 1000 ms and back, repeating until
        // stopAnimation clears it when the dialog appears.
        mAnimation = new AlphaAnimation(0.0f, 1.0f);
        mAnimation.setDuration(1000);
        mAnimation.setStartTime(10);
        mAnimation.setStartOffset(20);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setRepeatCount(Animation.INFINITE);
        bossting_text.startAnimation(mAnimation);
    }

    private void stopAnimation() {
        bossting_text.clearAnimation();
    }

    private void initView() {
        bossting_text = (TextView) findViewById(R.id.bossting_text);
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mArrowDownloadButton = (ArrowDownloadButton) findViewById(R.id.boost_progress_button);
        mTimer = new Timer();
        mArrowDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the listener makes this body run once, so repeated taps cannot schedule
                // another timer.
                mArrowDownloadButton.setOnClickListener(null);
                startTextAnimation();

                if (count <= 100) {
                    mArrowDownloadButton.startAnimating();
                    // TimerTask runs on the timer's own thread, and runOnUiThread moves the view
                    // updates to the main thread. Progress reaches 100 on the 100th tick, at 1000
                    // + 99 × 50 = 5950 ms, and the dialog message follows 100 ms later.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        bossting_text.setVisibility(View.VISIBLE);
                                        progress = progress + 1;
                                        mArrowDownloadButton.setProgress(progress);
                                        if (progress >= 100) {
                                            // Cancelling stops further ticks, so message 2 is sent
                                            // only once from this path.
                                            if (mTimer != null) {
                                                mTimer.cancel();
                                                mTimer = null;
                                            }
                                            mHandler.sendEmptyMessageDelayed(2, 100);
                                        }
                                    }
                                }
                            });
                        }
                    }, 1000, 50);// first tick after one second, then every 50 ms
                } else {
                    // This branch skips the animation and posts the dialog message straight away.
                    if (mContext != null) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        mHandler.sendEmptyMessageDelayed(2, 100);
                    }
                }
                count++;
            }
        });
    }

    private void showSuccessDialog() {
        // If the task has not finished by the time progress reaches 100, freeMemory is still 0 and
        // 0 is reported. A negative gain is reported as 0 too.
        if (freeMemory >= 0) {
            showSuccesDialog(freeMemory);
        } else {
            showSuccesDialog(0);
        }
    }

    private void startInitClearMemoryTask() {
        if (mInitClearMemoryTask != null) {
            mInitClearMemoryTask.cancel(true);
            mInitClearMemoryTask = null;
        }
        mInitClearMemoryTask = new InitClearLoadTask();
        mInitClearMemoryTask.execute();

    }

    public class InitClearLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mContext != null) {
                // Measured on the UI thread before doInBackground starts, so it is the baseline
                // before any process is killed.
                beforeMemory = UtilMemory.getAvailableMemory(mContext);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                mProcesses = mActivityManager.getRunningAppProcesses();

                for (int i = 0; i < mProcesses.size(); i++) {
                    ActivityManager.RunningAppProcessInfo process = mProcesses.get(i);
                    if (AppUtils.IsSystemProcessName(mContext, process.processName)) {
                        // Decrementing i keeps the element that shifts into slot i from being
                        // skipped. For [A, sys, B], removing sys at i = 1 moves B to index 1, and
                        // i-- followed by the loop's i++ checks index 1 again.
                        mProcesses.remove(i);
                        i--;
                    }
                }
                if (mProcesses != null) {
                    // Counted after system processes are filtered out, so the dialog reports only
                    // the processes that are killed.
                    appsSize = mProcesses.size();
                }
                for (int i = 0; i < mProcesses.size(); i++) {
                    mActivityManager.killBackgroundProcesses(mProcesses.get(i).processName);
                }
            } catch (Exception e) {
                // Any exception, such as a null process list, ends the task with false;
                // onPostExecute still computes freeMemory.
                e.printStackTrace();
                Log.d("TEST", "InitClearLoadTask ERR-->" + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mContext != null) {
                afterMemory = UtilMemory.getAvailableMemory(mContext);
                // For example, before 800 and after 950 gives 150. If less memory is available
                // afterwards, the value is negative and showSuccessDialog reports 0.
                freeMemory = afterMemory - beforeMemory;
            }
        }
    }

    private void showSuccesDialog(final long freeMemory) {
        // Requires the task to have fetched the process list; while mProcesses is null, neither
        // the dialog nor the auto-close message is posted.
        if (mContext != null && mProcesses != null) {
            stopAnimation();
            String mSuccesString = getString(R.string.remove) + " " + appsSize + " " + getString(R.string.apps_free) + " " + freeMemory + getString(R.string.mb) + " " + getString(R.string.memory);
            // Reset so that a later report does not reuse this count.
            appsSize = 0;
            mSweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The confirm button closes at once; otherwise message 1 closes the activity
                    // after WIDGET_CLOSE_DURATION.
                    System.gc();
                    finish();
                    sweetAlertDialog.dismiss();
                }
            }).setTitleText(getString(R.string.good_job)).setContentText(mSuccesString);
            mSweetAlertDialog.show();
            mHandler.sendEmptyMessageDelayed(1, AppConstants.WIDGET_CLOSE_DURATION);
            // The tracking constant is used as a format string, with the memory value plus the
            // unit string as its argument.
            String mTrackingMemory = String.format(AnalyticConstants.ANALYTIC_ONE_TAB_CLEAN_LAUNCHED, String.valueOf(freeMemory) + getString(R.string.mb));
            GoogleAnalyticManager.getInstance().saveTracking(mContext, mTrackingMemory);
        }

    }

    /**
     * Deletes the app's cache directory and its contents; any exception is ignored.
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
     * Works depth-first, removing each child before its parent, since File.delete fails on a
     * non-empty directory. The first failure stops the walk and returns false, leaving the rest in
     * place. A plain file skips the loop and is deleted directly.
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
        return dir.delete();
    }

    @Override
    protected void onDestroy() {
        if (mContext != null) {
            try {
                trimCache(mContext);
                System.gc();
            } catch (Exception e) {
            }

            // A cancelled AsyncTask does not get onPostExecute, so freeMemory is not written after
            // this point.
            if (mInitClearMemoryTask != null) {
                mInitClearMemoryTask.cancel(true);
                mInitClearMemoryTask = null;
            }
            // Only message 1 is removed. A pending message 2 still arrives, but handleMessage
            // returns early because mContext is nulled below.
            if (mHandler != null) {
                mHandler.removeMessages(1);
                mHandler = null;
            }

            // Stops further ticks; a runnable that was already posted sees the null mContext and
            // does nothing.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mSweetAlertDialog != null) {
                mSweetAlertDialog.dismiss();
                mSweetAlertDialog = null;
            }
            bossting_text = null;
            mAnimation = null;
            mArrowDownloadButton = null;
            mProcesses = null;
            mActivityManager = null;
            mContext = null;
            super.onDestroy();
        }
    }

}
