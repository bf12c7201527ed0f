/*
 * Drives the settings screen end to end from the home screen. The settings button must start
 * SettingActivity for result with request code 1000; the test builds that screen from the captured
 * intent and checks the starting state of its three switches. It then flips two switches and
 * checks both the stored preference and the alarm each one adds or cancels, and checks that three
 * rows start their screens. Finally, back returns RESULT_OK, which is fed to the home screen
 * before its RAM figure is read.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;

import com.lorreto.memorycleaner.activity.ChooseLanguageActivity;
import com.lorreto.memorycleaner.activity.FeedBackActivity;
import com.lorreto.memorycleaner.activity.SettingActivity;
import com.lorreto.memorycleaner.activity.WhatsNewActivity;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        // Notifications are turned off before each launch, so the notification switch must start
        // unchecked, as the first assertion after the switches are found expects.
        SettingsPreferences.setNotificationON(AppTestSupport.app(), false);
    }

    @Test
    public void switchesStoreAndScheduleRowsOpenScreensBackReturnsOk() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        // The hourly alarm already exists after launch, so the null check after the hour-boost
        // click shows that the click cancels it rather than that it was never set.
        assertNotNull(AppTestSupport.scheduledAlarm(IntervalService.ACTION_EVERY_HOUR_CLEAN));
        home.findViewById(R.id.fab_settings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1000, started.requestCode);
        // Robolectric only records a started activity, so the settings screen is built by hand
        // from the captured intent to keep any extras the home screen put in it.
        Activity settings = Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();

        Switch notifications = settings.findViewById(R.id.notification_switch);
        Switch hourBoost = settings.findViewById(R.id.hour_boost_switch);
        Switch gameBooster = settings.findViewById(R.id.game_booster_switch);
        assertFalse(notifications.isChecked());
        assertTrue(hourBoost.isChecked());
        assertFalse(gameBooster.isChecked());

        // performClick on a Switch toggles it and runs its listener, so this single click must
        // both store "off" and cancel the hourly alarm.
        hourBoost.performClick();
        assertFalse(new SettingsPreferences().isHourCleaningOn(settings));
        assertNull(AppTestSupport.scheduledAlarm(IntervalService.ACTION_EVERY_HOUR_CLEAN));

        gameBooster.performClick();
        assertTrue(new SettingsPreferences().isGameBoostingOn(settings));
        ShadowAlarmManager.ScheduledAlarm game = AppTestSupport.scheduledAlarm(IntervalService.ACTION_GAME_BOOSTER_CLEAN);
        // The game-booster alarm must repeat every 60 * 1000 ms, which is one minute.
        assertEquals(60 * 1000, game.getIntervalMs());

        // The two arrays are parallel: clicking rows[i] must start screens[i].
        // getNextStartedActivity removes each intent as it reads it, so each pass checks only the
        // intent from that row.
        int[] rows = {R.id.language_view, R.id.feedback_view, R.id.whats_new_view};
        Class<?>[] screens = {ChooseLanguageActivity.class, FeedBackActivity.class, WhatsNewActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }

        settings.findViewById(R.id.back_view).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // This hands RESULT_OK back to the home screen as if settings had returned. The 250 ms
        // idle runs main-looper work posted within that time, so the refreshed labels are drawn
        // before they are read.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        List<String> texts = AppTestSupport.texts(home.getWindow().getDecorView());
        // The text right after the "RAM" label in view order is taken as its value, so a change in
        // label order breaks this lookup.
        assertEquals("98%", texts.get(texts.indexOf("RAM") + 1));
    }
}
