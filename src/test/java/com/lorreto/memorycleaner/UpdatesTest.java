/*
 * Sets the update flag and message in preferences before launch. The home screen must then finish
 * itself and start UpdatesActivity, which shows that message. Each test then presses one of the
 * two buttons. Either button must clear the flag, start its next screen and finish the update
 * screen.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorreto.memorycleaner.activity.HomeActivity;
import com.lorreto.memorycleaner.activity.UpdatesActivity;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HomeActivity's launch with an update available opens the update screen instead. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

    private Activity home;
    private UpdatesActivity updates;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepareDevice();
        // The flag is stored before startFromLauncher because the home screen decides at launch
        // whether to hand over to the update screen.
        SettingsPreferences.setAppUpdateAvailable(AppTestSupport.app(), true);
        SettingsPreferences.setUpdateMessage(AppTestSupport.app(), "Version 1.5 boosts faster");
        home = AppTestSupport.startFromLauncher();
        // Home finishes at once instead of showing itself, so its next started activity is the
        // update screen.
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UpdatesActivity.class.getName(), intent.getComponent().getClassName());
        updates = Robolectric.buildActivity(UpdatesActivity.class, intent).setup().get();
        assertEquals("Version 1.5 boosts faster", ((TextView) updates.findViewById(R.id.message_textview)).getText().toString());
    }

    @Test
    public void laterClearsTheFlagAndOpensHome() {
        updates.findViewById(R.id.later_button).performClick();

        // With the flag cleared, a later launch is no longer sent to the update screen.
        assertFalse(SettingsPreferences.isAppUpdateAvailable(updates));
        assertEquals(HomeActivity.class.getName(), shadowOf(updates).getNextStartedActivity().getComponent().getClassName());
        assertTrue(updates.isFinishing());
    }

    @Test
    public void updateClearsTheFlagAndOpensTheStorePage() {
        updates.findViewById(R.id.update_button).performClick();

        assertFalse(SettingsPreferences.isAppUpdateAvailable(updates));
        // The store page is a market: URI whose id is the app's own package name.
        assertEquals("market://details?id=com.lorreto.memorycleaner", shadowOf(updates).getNextStartedActivity().getDataString());
        assertTrue(updates.isFinishing());
    }
}
