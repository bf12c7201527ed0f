/*
 * Fires the app's alarms by hand and checks what the started services do, with
 * FreeingActivityManager reporting 75 MB more free memory per kill. The hourly alarm is read from
 * the alarm list after a launcher start, and its intent is started as a service. The tests then
 * wait for its notification or its kills. Other tests send a boot broadcast and check the alarms
 * it schedules, or start the background service with two actions and check the flags they set.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lorreto.memorycleaner.service.VCleanerDownloadService;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarms' boost service, the boot receiver and the background service's flag actions. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FreeingActivityManager.class)
public class ScheduledServicesTest {

    private Context app;
    /**
     * The shadow of this manager lists what the services post.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        // Only com.example.game is expected to be killed; the phone process stays, as the kill
        // list shows.
        AppTestSupport.setProcesses("com.android.phone", "com.example.game");
        app = AppTestSupport.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fireHourlyAlarm() throws Exception {
        // The launcher start comes first, because the hourly alarm read next is taken from the
        // alarms left scheduled after it.
        AppTestSupport.startFromLauncher();
        ShadowAlarmManager.ScheduledAlarm hourly = AppTestSupport.scheduledAlarm(IntervalService.ACTION_EVERY_HOUR_CLEAN);
        AppTestSupport.startService(shadowOf(hourly.operation).getSavedIntent());
    }

    @Test
    public void hourlyAlarmKillsAppsAndNotifiesFreedMemory() throws Exception {
        fireHourlyAlarm();
        AppTestSupport.idleUntil(() -> shadowOf(notifications).size() > 0);

        // One kill at 75 MB gives the "Freed 75MB" text.
        assertEquals(Collections.singletonList("com.example.game"), AppTestSupport.killed());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Freed 75MB of junk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void hourlyAlarmNotifiesNothingFreedWhenMemoryDrops() throws Exception {
        ((AppTestSupport.FreeingActivityManager) Shadow.extract(AppTestSupport.activityManager())).freedPerKill = -50 * AppTestSupport.MB;
        fireHourlyAlarm();
        AppTestSupport.idleUntil(() -> shadowOf(notifications).size() > 0);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // A drop is reported as 0 MB, not as a negative figure.
        assertEquals("Freed 0MB of junk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void hourlyAlarmPostsNothingWhileNotificationsAreOff() throws Exception {
        SettingsPreferences.setNotificationON(app, false);
        fireHourlyAlarm();
        // A kill shows the service ran; the sleep and idle then give any late notification the
        // chance to post before counting.
        AppTestSupport.idleUntil(() -> !AppTestSupport.killed().isEmpty());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void bootRestartsTheSchedulesThatAreOn() {
        new SettingsPreferences().setGameBoostingOn(app, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // 60 * 1000 ms is one minute between game booster runs.
        assertEquals(60 * 1000, AppTestSupport.scheduledAlarm(IntervalService.ACTION_GAME_BOOSTER_CLEAN).getIntervalMs());
        // The hourly alarm is scheduled too, with no setting turned on for it here.
        assertNotNull(AppTestSupport.scheduledAlarm(IntervalService.ACTION_EVERY_HOUR_CLEAN));
    }

    @Test
    public void flagActionsSetTheirFlags() throws Exception {
        SettingsPreferences.setBannerAdsNeedToShow(app, false);
        SettingsPreferences.setInsterstialNeedToShow(app, false);
        // The update flag starts cleared, so the wait below sees only the services' work.
        assertFalse(SettingsPreferences.isMandataryUpdateDialogShow(app));

        AppTestSupport.startService(new Intent(VCleanerDownloadService.ACTION_SCHEDULE_PREMIUM_ADDED));
        AppTestSupport.startService(new Intent(VCleanerDownloadService.ACTION_ADS_SHOW));
        // The flags may be set after startCommand returns, so all three are awaited together.
        AppTestSupport.idleUntil(() -> SettingsPreferences.isMandataryUpdateDialogShow(app)
                && SettingsPreferences.isBannerAdsNeedToShow(app) && SettingsPreferences.isInsterstialNeedToShow(app));
    }
}
