/*
 * Background service that runs a memory clean for either of its two actions. It records available
 * memory and lists the running processes, then drops the system processes and kills the rest in
 * the background. It measures memory again and, if notifications are enabled, posts the
 * difference.
 */
package com.lorreto.memorycleaner;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Process;

import com.lorreto.memorycleaner.activity.HomeActivity;
import com.lorreto.memorycleaner.util.AppUtils;
import com.lorreto.memorycleaner.util.Logging;
import com.lorreto.memorycleaner.util.SettingsPreferences;
import com.lorreto.memorycleaner.util.UtilMemory;

import java.util.List;

public class IntervalService extends IntentService {
	
	public static final String ACTION_EVERY_HOUR_CLEAN	=	"android.action.vcleaner.hour.booster";
	public static final String ACTION_GAME_BOOSTER_CLEAN=	"android.action.vcleaner.game.booster";
	
	private long afterMemory = 0;
	private long beforeMemory = 0;
	private long freeMemory = 0;
	private ActivityManager mActivityManager;
	private List<ActivityManager.RunningAppProcessInfo> mProcesses;
	private HandlerThread thread;

	public IntervalService() {
		super("IntervalService");
	}

	public IntervalService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("IntervalService",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logging.d("TEST","IntervalService onHandleIntent-->"+intent.getAction());
		
		// Both actions run the same clean; any other action is ignored.
		if(ACTION_EVERY_HOUR_CLEAN.equals(intent.getAction())){
			cleanMemory();
		}else if(ACTION_GAME_BOOSTER_CLEAN.equals(intent.getAction())){
			cleanMemory();
		}
	}

	private void cleanMemory() {
		// run(), not start(): the clean stays on this service's worker thread, so clean intents
		// that arrive close together run one after the other and do not share the fields at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					beforeMemory = UtilMemory.getAvailableMemory(IntervalService.this);
					mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
					if(mActivityManager != null){
						mProcesses = mActivityManager.getRunningAppProcesses();
						// An empty or null process list ends the clean without a notification.
						if(mProcesses != null && mProcesses.size()>0){
							for(int i=0; i<mProcesses.size();i++) {
								RunningAppProcessInfo process = mProcesses.get(i);
								if (AppUtils.IsSystemProcessName(IntervalService.this, process.processName)) {
									// The i-- keeps the index steady after a removal. For [sysA,
									// sysB, app], removing index 0 shifts sysB there, and i goes
									// back to 0 so sysB is still checked.
									mProcesses.remove(i);
									i--;
								}
							}
							
							for (int i=0; i<mProcesses.size();i++) {
								mActivityManager.killBackgroundProcesses(mProcesses.get(i).processName);
							}
							afterMemory = UtilMemory.getAvailableMemory(IntervalService.this);
							// With 300 before and 340 after, 40 is reported; with 300 and 290 the
							// difference is negative and 0 is reported.
							freeMemory = afterMemory - beforeMemory;
							if (freeMemory >= 0) {
								sendNotofication(freeMemory);
							} else {
								sendNotofication(0);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Logging.d("onHandleIntent ERR-->" + e.getMessage());
				}
			}
		}).run();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logging.d("TEST","IntervalService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendNotofication(long diff) {
    	Logging.d("sendNotofication");
    	
    	// Returns before building anything when the user has turned notifications off.
    	if(!SettingsPreferences.isNotificationON(IntervalService.this)){
    		return;
    	}
    	
    	
		NotificationManager nm = (NotificationManager) IntervalService.this.getSystemService(NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects
		// this notification
		PendingIntent contentIntent = PendingIntent.getActivity(IntervalService.this, 0,new Intent(IntervalService.this, HomeActivity.class), 0);
		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.ic_launcher,	IntervalService.this.getString(R.string.app_name),System.currentTimeMillis());
		// Add light to the notification
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// Set the info for the views that show in the notification panel.
		// autocancel the notification on press
		notification.setLatestEventInfo(IntervalService.this,(IntervalService.this.getString(R.string.app_name) + " "),
				(IntervalService.this.getString(R.string.apps_freed) + " " + diff + IntervalService.this.getString(R.string.mb)+ " " + IntervalService.this.getString(R.string.junk)),
				contentIntent);
		// Assigns rather than ORs, leaving FLAG_AUTO_CANCEL as the only flag; the lights set
		// earlier live in defaults and are kept.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Always id 1, so each clean replaces the previous notification.
		nm.notify(1, notification);

    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		thread.quit();
	}

}
