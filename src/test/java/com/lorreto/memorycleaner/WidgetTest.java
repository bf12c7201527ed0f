/*
 * The first start must broadcast an INSTALL_SHORTCUT intent. The test finds that intent, checks
 * its name and icon, and checks that its target intent resolves to an activity. It then opens
 * WidgetActivity with that target while three processes run, and idles until the boost shows a
 * SweetAlertDialog. The dialog's message and the killed packages are checked. The activity must
 * stay open just after the dialog appears and be finishing 3.1 s later.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorreto.memorycleaner.activity.WidgetActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The one-tap boost that the shortcut, installed at the first start, opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FreeingActivityManager.class)
public class WidgetTest {

    @Test
    public void shortcutBoostsShowsTheResultAndCloses() throws Exception {
        AppTestSupport.prepareDevice();
        AppTestSupport.startFromLauncher();
        Intent install = null;
        // If several shortcut broadcasts were sent, the loop keeps the last one.
        for (Intent broadcast : shadowOf(AppTestSupport.app()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction())) {
                install = broadcast;
            }
        }
        assertNotNull(install);
        assertEquals("One Tap Boost", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.lorreto.memorycleaner:drawable/vcleaner_booster", icon.resourceName);
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
        // A non-null result shows that the manifest declares an activity that matches the
        // shortcut's target intent.
        assertNotNull(AppTestSupport.app().getPackageManager().resolveActivity(shortcut, 0));

        // The process named "system" must survive the boost, so only the game and chat packages
        // appear in the killed list.
        AppTestSupport.setProcesses("system", "com.example.game", "com.example.chat");
        Activity widget = Robolectric.buildActivity(WidgetActivity.class, shortcut).setup().get();
        // The boost finishes after the activity is built, so the test keeps idling until the
        // latest dialog is the result dialog.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // "Removed 2 apps" matches the two packages killed, which the next assertion checks.
        assertEquals("Removed 2 apps, freed 150MB of memory", dialog.getContentText());
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), AppTestSupport.killed());
        assertFalse(widget.isFinishing());
        // Idling 3100 ms must let the widget close itself. It is still open right after the dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(widget.isFinishing());
    }
}
