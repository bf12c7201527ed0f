/*
 * Reaches each settings row the way a user does. openFromSettings starts the home screen, follows
 * its settings button's intent into SettingActivity, clicks the row and builds the activity that
 * click started. The language test picks the second entry, confirms it and checks the stored
 * choice, the applied locale and an alarm aimed at HomeActivity. The feedback tests check the mail
 * intent built from the message, or, for a blank message, the toast and the lack of any intent.
 * The what's new tests set a published version and check whether an update row leads the history
 * list.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.lorreto.memorycleaner.activity.ChooseLanguageActivity;
import com.lorreto.memorycleaner.activity.FeedBackActivity;
import com.lorreto.memorycleaner.activity.HomeActivity;
import com.lorreto.memorycleaner.activity.SettingActivity;
import com.lorreto.memorycleaner.activity.WhatsNewActivity;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The language, feedback and what's new screens, each opened from its row in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    @Before
    public void setUp() {
        // Each test builds a fresh home screen, so the device is reset first.
        AppTestSupport.prepareDevice();
    }

    private <T extends Activity> T openFromSettings(int row, Class<T> screen) throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        home.findViewById(R.id.fab_settings).performClick();
        // Robolectric only records started activities, so each next screen is built by hand from
        // the recorded intent.
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails, before building anything, if the row opened a different screen than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndHomeRestarts() throws Exception {
        ChooseLanguageActivity language = openFromSettings(R.id.language_view, ChooseLanguageActivity.class);
        ListView list = language.findViewById(R.id.list_view);
        // Exactly two languages, in this order.
        assertEquals(Arrays.asList("English", "简体中文"), AppTestSupport.texts(list));
        // With no stored choice, entry 0 is checked.
        assertTrue(((CheckedTextView) list.getChildAt(0)).isChecked());

        // Position 1 and id 1 select the second entry.
        list.performItemClick(list.getChildAt(1), 1, 1);
        language.findViewById(R.id.choose_language_fab).performClick();
        // The choice takes effect only after the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();

        assertEquals("zh", SettingsPreferences.getChooseLanguage(language));
        assertEquals(1, SettingsPreferences.getChooseLanguagePosition(language));
        // Locale.SIMPLIFIED_CHINESE is zh_CN.
        assertEquals(Locale.SIMPLIFIED_CHINESE, language.getResources().getConfiguration().locale);
        assertTrue(language.isFinishing());
        AlarmManager alarmManager = (AlarmManager) language.getSystemService(Context.ALARM_SERVICE);
        boolean restartsHome = false;
        // Any alarm whose intent names HomeActivity counts; alarms without a component are
        // skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            restartsHome |= intent.getComponent() != null && intent.getComponent().getClassName().equals(HomeActivity.class.getName());
        }
        assertTrue(restartsHome);
    }

    @Test
    public void feedbackLeavesAsEmailWithVersionDeviceAndOs() throws Exception {
        FeedBackActivity feedback = openFromSettings(R.id.feedback_view, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.message_edittext)).setText("Boost is fast");
        feedback.findViewById(R.id.send_button).performClick();

        Intent email = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@example.com", email.getDataString());
        // The subject carries the app's version name, 1.4.
        assertEquals("Feedback about Memory Cleaner App version: 1.4", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body must name the device model and OS release and end with the typed message.
        assertTrue(body, body.contains("Device: " + Build.MODEL) && body.contains("OS version: " + Build.VERSION.RELEASE)
                && body.endsWith("Message: Boost is fast"));
        // After sending, the feedback screen closes.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void blankFeedbackShowsToastAndStays() throws Exception {
        FeedBackActivity feedback = openFromSettings(R.id.feedback_view, FeedBackActivity.class);
        ((EditText) feedback.findViewById(R.id.message_edittext)).setText("   ");
        feedback.findViewById(R.id.send_button).performClick();

        assertEquals("Please write your message first", ShadowToast.getTextOfLatestToast());
        // Null means no activity was started.
        assertNull(shadowOf(feedback).getNextStartedActivity());
        assertFalse(feedback.isFinishing());
    }

    private WhatsNewActivity openWhatsNew(int publishedVersion) throws Exception {
        // Stored before the screen opens, so the list is built against it.
        SettingsPreferences.setPublishedVersion(AppTestSupport.app(), publishedVersion);
        WhatsNewActivity whatsNew = openFromSettings(R.id.whats_new_view, WhatsNewActivity.class);
        ListView list = whatsNew.findViewById(R.id.about_list_view);
        // More than one child means the history has been loaded and laid out.
        AppTestSupport.idleUntil(() -> list.getChildCount() > 1);
        return whatsNew;
    }

    @Test
    public void whatsNewShowsHistoryNewestFirstAndOffersTheUpdate() throws Exception {
        // 6 is above the installed version, so an update is offered.
        WhatsNewActivity whatsNew = openWhatsNew(6);

        List<String> texts = AppTestSupport.texts(whatsNew.findViewById(R.id.about_list_view));
        // Only the first six texts are compared: the update row, the newest version's heading, its
        // number line and its two notes, then the next older heading.
        assertEquals(Arrays.asList("Update available", "Version 1.4", "5  2017-05-02",
                "1. Storage bar with system, cache and free sizes", "2. Each boost also cleans the apps' external caches",
                "Version 1.3"), texts.subList(0, 6));

        whatsNew.findViewById(R.id.update_button).performClick();
        // The update button opens the app's market details link.
        assertEquals("market://details?id=com.lorreto.memorycleaner", shadowOf(whatsNew).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewHidesTheUpdateWhenInstalledIsLatest() throws Exception {
        // With 5 published, the list starts directly at the newest version's heading.
        WhatsNewActivity whatsNew = openWhatsNew(5);

        assertEquals("Version 1.4", AppTestSupport.texts(whatsNew.findViewById(R.id.about_list_view)).get(0));
    }
}
