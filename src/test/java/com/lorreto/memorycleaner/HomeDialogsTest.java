/*
 * Sets preference flags, starts the home screen and checks the dialog that appears on start or on
 * back, then what its buttons do. The rate dialog takes the first back press instead of finishing
 * and leads to a share intent. The update dialog's positive button clears its flag and schedules
 * the premium-added alarm a day ahead; ScheduledServicesTest shows that action setting the flag
 * again. The pro app dialog shows at start for a returning user and opens its stored URL.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorreto.memorycleaner.service.VCleanerDownloadService;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs that the home screen shows from the flags that push messages set. */
@RunWith(RobolectricTestRunner.class)
public class HomeDialogsTest {

    private Context app;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        app = AppTestSupport.app();
    }

    /**
     * Idling after the click lets whatever the button posts run before the test checks results.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backShowsTheRateDialogOnceAndLikeSharesToWhatsApp() throws Exception {
        SettingsPreferences.setRateDialogShow(app, true);
        Activity home = AppTestSupport.startFromLauncher();

        // The rate dialog takes the first back press, so the activity is not finishing.
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", ((TextView) rate.findViewById(R.id.title_textview)).getText().toString());
        assertEquals("Rate now", ((TextView) rate.findViewById(R.id.ok_button)).getText().toString());
        assertFalse(home.isFinishing());

        rate.findViewById(R.id.like_button).performClick();
        // The like button opens a share dialog, and its share view starts the send intent.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.whatsapp_view).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share is aimed at one named package.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("I keep my phone fast with Memory Cleaner - http://play.google.com/store/apps/details?id=com.lorreto.memorycleaner",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // The dialog shows only once, so the second back press finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backWithTheUpdateFlagAndLaterAsksAgainADayOn() throws Exception {
        SettingsPreferences.setMandataryUpdateDialogShow(app, true);
        // The stored message becomes the dialog's message verbatim.
        SettingsPreferences.setMandataryUpdateMessage(app, "Version 1.5 is required");
        Activity home = AppTestSupport.startFromLauncher();

        home.onBackPressed();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.5 is required", shadowOf(update).getMessage().toString());
        click(update, AlertDialog.BUTTON_POSITIVE);

        assertFalse(SettingsPreferences.isMandataryUpdateDialogShow(app));
        // The remaining delay is the trigger time minus now.
        long inAlarm = AppTestSupport.scheduledAlarm(VCleanerDownloadService.ACTION_SCHEDULE_PREMIUM_ADDED).getTriggerAtMs()
                - System.currentTimeMillis();
        // 24 hours is 86,400,000 ms, with one minute allowed for the time the test takes to run.
        assertTrue(String.valueOf(inAlarm), Math.abs(inAlarm - 24 * 60 * 60 * 1000L) < 60 * 1000);
    }

    @Test
    public void returningUserSeesTheProAppDialogAndOkOpensItsUrl() throws Exception {
        // Not a first-time user, so the pro dialog appears at start without a back press.
        SettingsPreferences.setFirstTimeUser(app, false);
        SettingsPreferences.setProAppDialogShow(app, true);
        SettingsPreferences.setProAppMessage(app, "Memory Cleaner Pro boosts games too");
        SettingsPreferences.setProAppUrl(app, "https://pro.example/memorycleaner");
        Activity home = AppTestSupport.startFromLauncher();

        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Memory Cleaner Pro boosts games too", shadowOf(pro).getMessage().toString());
        // Here the negative button is the one that opens the link.
        click(pro, AlertDialog.BUTTON_NEGATIVE);

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://pro.example/memorycleaner", open.getDataString());
        // The flag is cleared, so the dialog does not come back.
        assertFalse(SettingsPreferences.isProAppDialogShow(app));
    }
}
