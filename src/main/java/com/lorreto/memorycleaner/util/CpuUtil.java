package com.lorreto.memorycleaner.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RAM and CPU usage for the home screen's waves. While monitoring is on,
 * AppConstants.ACTION_INTENT_CPU_USAGE is broadcast every few seconds, so HomeActivity reads the
 * CPU again and redraws.
 */
public class CpuUtil {

	private static final long MONITOR_INTERVAL = 3 * 1000;

	private static Context mContext;
	private static Handler mHandler;
	private static long[] mLastReading;
	private static int mCpuUsage;

	private static Runnable mMonitor = new Runnable() {
		@Override
		public void run() {
			mContext.sendBroadcast(new Intent(AppConstants.ACTION_INTENT_CPU_USAGE));
			mHandler.postDelayed(this, MONITOR_INTERVAL);
		}
	};

	public static void initCpuUtil(Context context) {
		mContext = context.getApplicationContext();
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
	}

	public static void startCpuMonitoring() {
		stopCpuMonitoring();
		mHandler.postDelayed(mMonitor, MONITOR_INTERVAL);
	}

	public static void stopCpuMonitoring() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mMonitor);
		}
	}

	/**
	 * Share of RAM in use, 0 to 100.
	 */
	public static float getMemoryUsePercentage() {
		return (1 - AppUtils.getMemFraction(mContext)) * 100;
	}

	/**
	 * Share of CPU time that was busy since the previous reading of /proc/stat, 0 to 100. The
	 * first call takes its previous reading 100 ms before.
	 */
	public static int getProcessCpuUsage() {
		if (mLastReading == null) {
			mLastReading = readCpuTimes();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		long[] reading = readCpuTimes();
		if (reading == null) {
			return mCpuUsage;
		}
		if (mLastReading != null && reading[1] > mLastReading[1]) {
			mCpuUsage = (int) (100 * (reading[0] - mLastReading[0]) / (reading[1] - mLastReading[1]));
		}
		mLastReading = reading;
		return mCpuUsage;
	}

	// {busy, total} jiffies from the "cpu" line of /proc/stat (user to steal); idle and iowait
	// count as not busy
	private static long[] readCpuTimes() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			reader.close();
			String[] toks = load.trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < toks.length && i <= 8; i++) {
				total += Long.parseLong(toks[i]);
			}
			long idle = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
			return new long[] { total - idle, total };
		} catch (IOException | RuntimeException e) {
			Logging.d("readCpuTimes ERR-->" + e.getMessage());
			return null;
		}
	}
}
