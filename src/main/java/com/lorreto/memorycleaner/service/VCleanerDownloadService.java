/*
 * Background service that dispatches on the action of each incoming intent, setting preference
 * flags, sending analytics, or starting a file download. A download request stores the url and
 * filename in fields and posts a message to a private background looper. There the target file and
 * its temp file are resolved, a notification is built, and an AsyncTask fetches the data into the
 * temp file, resuming a partial one with an HTTP Range request. The task updates the notification
 * with a percentage and, on success, renames the temp file to the final name and makes the
 * notification open the home screen. The fields url, filename, file, tempFile, mBuilder and
 * notifyId are shared across these steps, so they must be set in that order before the task runs.
 */
package com.lorreto.memorycleaner.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.activity.HomeActivity;
import com.lorreto.memorycleaner.manager.GoogleAnalyticManager;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.Logging;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class VCleanerDownloadService extends IntentService {

    /**
     * Set to the path of the finished file after a successful download.
     */
    public static String urlImage;
    /**
     * onHandleIntent compares against the first four of these actions; an intent with any other
     * action matches no branch and does nothing.
     */
    public static final String ACTION_DOWNLOAD = "download.action.vcleaner";
    public static final String ACTION_SCHEDULE_PREMIUM_ADDED = "android.action.vcleaner.premium.added";
    public static final String ACTION_GOOGLE_ANALYTIC_SEND = "android.action.vcleaner.google.analytic.send";
    public static final String ACTION_ADS_SHOW = "android.action.vcleaner.banner.ads";
    public static final String ACTION_REMOVE_ADS = "android.action.vcleaner.remove.ads";
    public static final String ACTION_LIKE_TOGGLE_STOP = "android.action.vcleaner.like.stop";
    /**
     * Appended to the final path to name the file that receives data until the download succeeds,
     * e.g. "a.apk" becomes "a.apk.download".
     */
    public static final String TEMP_SUFFIX = ".download";
    private static final int MSG_DOWNLOAD = 1;
    /**
     * Copied from the intent extras and read later on the handler thread and by the download task.
     */
    private String url;
    private String filename;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    private DownloadTask mDownloadTask;
    /**
     * One id shared by the progress updates and the final notification, so the final one replaces
     * the progress one.
     */
    private int notifyId;
    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;
    /**
     * Set by ServiceHandler before the task starts; the task reads both.
     */
    private File file, tempFile;
    private int progress;
    private Notification notification;

    public VCleanerDownloadService(String name) {
        super(name);
    }

    /**
     * The no-argument form lets the system create the service; the name labels the IntentService
     * worker thread.
     */
    public VCleanerDownloadService() {
        super(VCleanerDownloadService.class.getSimpleName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logging.d("TEST", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // To avoid cpu-blocking, we create a background handler to run our
        // service
        HandlerThread thread = new HandlerThread(
                "VCleanerDownloadService",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceLooper = thread.getLooper();
        // Download work is posted to this looper, so it runs apart from the IntentService worker
        // thread.
        mServiceHandler = new ServiceHandler(mServiceLooper);

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logging.d("TEST",
                "onHandleIntent-->" + intent.getAction());
        // Downloads are handed off, so onHandleIntent returns before any data is fetched.
        if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            this.url = intent.getStringExtra("url");
            this.filename = intent.getStringExtra("filename");
            // distinct notification id for each download
            this.notifyId = (int) Math.abs(System.currentTimeMillis());
            // Stores the id plus one in settings; the notification itself uses notifyId.
            SettingsPreferences.setNotifyId(this, notifyId + 1);
            mServiceHandler.sendEmptyMessage(MSG_DOWNLOAD);
        } else if (ACTION_SCHEDULE_PREMIUM_ADDED.equals(intent.getAction())) {
            SettingsPreferences.setMandataryUpdateDialogShow(this, true);
        } else if (ACTION_GOOGLE_ANALYTIC_SEND.equals(intent.getAction())) {
            GoogleAnalyticManager.getInstance().sendTracking(this);
        } else if (ACTION_ADS_SHOW.equals(intent.getAction())) {
            Logging.d("TEST", "ACTION_ADS_SHOW");
            SettingsPreferences.setBannerAdsNeedToShow(this, true);
            SettingsPreferences.setInsterstialNeedToShow(this, true);
        }
    }

    /**
     * Must run before startDownloadTask, which builds the notification from mBuilder.
     */
    private void initNotification() {
        this.mNotifyManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        this.mBuilder = new NotificationCompat.Builder(this);

        this.mBuilder
                .setContentTitle(filename)
                .setContentText("Download in progress")
                .setSmallIcon(R.drawable.ic_launcher).setTicker("Downloading...");
        mBuilder.setAutoCancel(true);

    }

    /**
     * A task still held from an earlier request is cancelled and dropped, so only the newest task
     * is kept here.
     */
    private void startDownloadTask() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
            mDownloadTask = null;
        }
        mDownloadTask = new DownloadTask();
        notification = mBuilder.build();
        mDownloadTask.execute();
    }

    /**
     * Downloads url into tempFile, reporting bytes written through publishProgress, and returns
     * true on success or false on any failure, which onPostExecute turns into the final
     * notification.
     */
    public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        public static final int BUFFER_SIZE = 16384;
        public static final int TIME_OUT = 20000;

        private AndroidHttpClient client;
        private HttpGet httpGet;
        private HttpResponse response;
        private RandomAccessFile outputStream;
        /**
         * totalSize is the Content-Length of the first response; previousFileSize is how many
         * bytes the temp file already held when resuming, added to progress.
         */
        private long totalSize, previousFileSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // The first request is sent without a range to learn the full length.
                this.client = AndroidHttpClient.newInstance("DownloadTaskUtil");
                this.httpGet = new HttpGet(url);
                this.response = client.execute(httpGet);
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                totalSize = response.getEntity().getContentLength();

                // A final file whose size equals the advertised length counts as success without
                // downloading again.
                if (file.exists() && totalSize == file.length()) {
                    return true;
                }

                // Resume: for a 4096-byte temp file the header is "bytes=4096-"; a 206 reply keeps
                // those bytes and appends, while any status other than 200 or 206 fails.
                if (tempFile.exists()) {
                    httpGet.addHeader("Range", "bytes=" + tempFile.length()
                            + "-");
                    previousFileSize = tempFile.length();
                    // The first client is closed before a new one sends the ranged request.
                    client.close();
                    client = AndroidHttpClient.newInstance("DownloadTaskUtil");
                    response = client.execute(httpGet);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // The server ignored the range and sends the whole file, so it is written
                        // from the start.
                        previousFileSize = 0;
                        tempFile.delete();
                    } else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                        return false;
                    }
                }

                long availableSpace = AppUtils.getAvailableStorage();
                // Bytes still needed; with a total of 10000 and 4096 already on disk, 5904 must
                // fit in free storage, and after a restart the temp file is gone so the whole
                // 10000 is needed.
                long remainingFileSize = totalSize - tempFile.length();

                if (remainingFileSize > availableSpace) {
                    return false;
                }

                outputStream = new ProgressReportingRandomAccessFile(
                        tempFile, "rw");

                // onProgressUpdate reads only the first value, so this shows the share already on
                // disk before any new bytes arrive.
                publishProgress(0, (int) totalSize);
                final byte[] buffer = new byte[BUFFER_SIZE];
                int dataCount = 0;
                InputStream input = null;
                if ((input = response.getEntity().getContent()) == null
                        || outputStream == null) {
                    return false;
                }

                final BufferedInputStream in = new BufferedInputStream(input,
                        BUFFER_SIZE);
                try {
                    // Seeking to the end appends after the resumed part; for a new or deleted temp
                    // file the length is 0.
                    outputStream.seek(outputStream.length());
                    while ((dataCount = input.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, dataCount);
                        // Connectivity is checked after each chunk; losing it stops with false and
                        // leaves the partial temp file for a later resume.
                        if (!AppUtils.isInternetConnected(VCleanerDownloadService.this)) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    outputStream.close();
                    in.close();
                    input.close();
                }

            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            try {
                int downloadSize = progress[0];
                int PROGRESS_MAX = 100;
                // Long arithmetic keeps large sizes from overflowing int; with 2048 new bytes,
                // 4096 previous and a total of 10000, (6144 * 100) / 10000 gives 61. A zero
                // totalSize throws here and is absorbed by the catch.
                int PROGRESS_CURRENT = (int) ((downloadSize + previousFileSize) * 100L
                        / totalSize);

                mBuilder.setProgress(PROGRESS_MAX, PROGRESS_CURRENT, false);
                notification = mBuilder.build();
                mNotifyManager.notify(notifyId, notification);
            } catch (Exception e) {
                // progress updates are best effort
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The client and file are released on both success and failure.
            if (client != null) {
                this.client.close();
                client = null;
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String message;
            if (result) {
                // Only a successful result moves the temp file to the final name.
                tempFile.renameTo(file);
                message = getResources().getString(R.string.download_complete);
            } else {
                message = getResources().getString(R.string.error_download);
            }

            // A progress of 0 of 0 removes the progress bar from the notification.
            notification = mBuilder.setContentText(message).setProgress(0, 0, false).build();

            if (result) {
                Intent startMyActivity = new Intent(VCleanerDownloadService.this,
                        HomeActivity.class);
                startMyActivity
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                urlImage = file.getPath();
                // PendingIntent that will start a new Activity
                PendingIntent myIntent = PendingIntent.getActivity(
                        VCleanerDownloadService.this, 0, startMyActivity,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Replaces the text and tap action so that tapping opens HomeActivity.
                notification
                        .setLatestEventInfo(
                                VCleanerDownloadService.this,
                                getResources().getString(R.string.download_complete),
                                getResources().getString(R.string.click_to_view),
                                myIntent);
                // The notification is dismissed when tapped and asks for the notification light.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            mNotifyManager.notify(notifyId, notification);
        }

        /**
         * Counts only the bytes written by this task and publishes the running total after each
         * write; onProgressUpdate adds previousFileSize to it.
         */
        private final class ProgressReportingRandomAccessFile extends
                RandomAccessFile {
            private int progress = 0;

            public ProgressReportingRandomAccessFile(final File file,
                                                     final String mode) throws FileNotFoundException {
                super(file, mode);
            }

            @Override
            public void write(final byte[] buffer, final int offset,
                              final int count) throws IOException {
                super.write(buffer, offset, count);
                progress += count;
                publishProgress(progress);
            }
        }

    }

    /**
     * Runs on the background looper created in onCreate.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD:
                    // When no file can be resolved, nothing further happens and no notification is
                    // shown.
                    file = AppUtils.createDownloadDirectoryAndFile(url, filename);
                    if (file != null) {
                        tempFile = new File(file + TEMP_SUFFIX);
                        initNotification();
                        startDownloadTask();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted, so a download message that is already queued is still handled first.
        mServiceHandler.post(new Runnable() {
            @Override
            public void run() {
                mServiceLooper.quit();
            }
        });
    }

}
