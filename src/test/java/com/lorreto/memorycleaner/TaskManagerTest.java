/*
 * Checks the task manager screen that the home screen starts with request code 1001. setUp
 * installs two ordinary packages, marks three processes as running and builds the screen from the
 * captured intent. JUnit creates a new instance for each test, so the home, started, taskManager
 * and list fields are fresh in every test. The tests cover which rows are listed, killing every
 * selected app, the per-row menu's app-details entry, and the sorted list of installed apps
 * without system ones.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;

import com.lorreto.memorycleaner.activity.TaskManagerActivity;
import com.lorreto.memorycleaner.model.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FreeingActivityManager.class)
public class TaskManagerTest {

    private Activity home;
    private ShadowActivity.IntentForResult started;
    private TaskManagerActivity taskManager;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepareDevice();
        AppTestSupport.installPackage("com.example.game", "Game", 0, false);
        AppTestSupport.installPackage("com.example.chat", "Chat", 0, false);
        // com.android.phone runs alongside the two installed apps but must not be listed. Only
        // Game and Chat appear as rows.
        AppTestSupport.setProcesses("com.android.phone", "com.example.game", "com.example.chat");
        home = AppTestSupport.startFromLauncher();
        home.findViewById(R.id.fab_taskmanager).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        taskManager = Robolectric.buildActivity(TaskManagerActivity.class, started.intent).setup().get();
        list = taskManager.findViewById(R.id.list_view);
    }

    @Test
    public void listsNonSystemAppsAndKillsTheSelected() {
        assertEquals(Arrays.asList("Game", "Chat"), AppTestSupport.texts(list));

        taskManager.findViewById(R.id.select_all_button).performClick();
        // Select-all followed by kill must kill both listed packages in list order, empty the
        // adapter and set RESULT_OK.
        taskManager.findViewById(R.id.kill_button).performClick();

        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), AppTestSupport.killed());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(taskManager).getResultCode());
    }

    @Test
    public void rowMenuDetailsOpensTheAppsSettings() {
        // Position 1 is the second row, Chat. Item 1 of the dialog that opens is expected to be
        // the details entry, so the settings intent must carry "package:com.example.chat".
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent details = shadowOf(taskManager).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.chat", details.getDataString());
    }

    @Test
    public void installedAppsWithoutSystemOnesAreSortedByName() {
        // The Settings package is installed as a system app and must be left out of the result.
        // zebra is added to check its place in the sorted order.
        AppTestSupport.installPackage("com.android.settings", "Settings", 0, true);
        AppTestSupport.installPackage("com.example.zebra", "zebra", 0, false);
        List<String> names = new ArrayList<>();
        for (App app : new PackageInformation(taskManager).getAppInfo(taskManager, true)) {
            names.add(app.getName());
        }
        // The app's own package appears here as "Memory Cleaner", although the process list in the
        // first test shows only Game and Chat.
        assertEquals(Arrays.asList("Chat", "Game", "Memory Cleaner", "zebra"), names);
    }
}
