/*
 * Exercises the home screen's boost button, with FreeingActivityManager as the ActivityManager
 * shadow, one installed game holding 5 MB of external cache, and three running processes. The
 * first test clicks the button and runs the clock past the boost. It then checks the result
 * dialog, the kill list, the emptied cache folder and the ad counter. The second test sets used
 * memory to three quarters and checks the RAM percentage shown after a CPU usage broadcast.
 */
package com.lorreto.memorycleaner;

import static com.lorreto.memorycleaner.AppTestSupport.MB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lorreto.memorycleaner.util.AppConstants;
import com.lorreto.memorycleaner.util.AppUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.FreeingActivityManager.class)
public class HomeBoostTest {

    private File gameCache;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.prepareDevice();
        // 5 * MB is 5,242,880 bytes, which the short formatter, counting in thousands, shows as
        // "5.2 MB".
        AppTestSupport.installPackage("com.example.game", "Game", 5 * MB, false);
        // The game and chat processes are killed, while com.android.phone is left alone, as the
        // kill list below shows.
        AppTestSupport.setProcesses("com.android.phone", "com.example.game", "com.example.chat");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gameCache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache");
        assertTrue(gameCache.mkdirs());
        // An empty file, so the cache folder has contents to delete.
        assertTrue(new File(gameCache, "thumbs.bin").createNewFile());
    }

    @Test
    public void boostKillsAppsCleansCachesAndReportsFreedMemory() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        TextView cacheSize = home.findViewById(R.id.cacheSize);
        assertEquals("5.2 MB", plain(cacheSize));

        home.findViewById(R.id.fab).performClick();
        // Moves the looper clock on 11 seconds at once, so the boost's timed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Good job!", dialog.getTitleText());
        // Two kills at 75 MB each add 150 MB to the reported free memory.
        assertEquals("Removed 2 apps, freed 150MB of memory", dialog.getContentText());
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), AppTestSupport.killed());

        // The cache size changes after the dialog, so this waits until it reads the formatted
        // zero.
        AppTestSupport.idleUntil(() -> plain(cacheSize).equals(Formatter.formatShortFileSize(home, 0)));
        assertFalse(gameCache.exists());
        // Only the cache folder goes; its parent folder stays.
        assertTrue(gameCache.getParentFile().exists());
        assertEquals(2, AdsProvider.getInterstitial1AppCounter(home));
    }

    @Test
    public void cpuUsageBroadcastRedrawsTheWaves() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getTotalMem is multiplied by MB, so availMem is a quarter of the total in bytes and used
        // memory is 75%.
        memoryInfo.availMem = AppUtils.getTotalMem() / 4 * MB;
        shadowOf(AppTestSupport.activityManager()).setMemoryInfo(memoryInfo);

        home.sendBroadcast(new Intent(AppConstants.ACTION_INTENT_CPU_USAGE));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = AppTestSupport.texts(home.getWindow().getDecorView());
        // The percentage is the text right after the "RAM" label, in layout order.
        assertEquals("75%", texts.get(texts.indexOf("RAM") + 1));
    }

    private static String plain(TextView view) {
        // Strips the bidi isolate, mark and embedding characters that formatted sizes can carry,
        // so plain strings compare equal.
        return view.getText().toString().replaceAll("[\\u2066-\\u2069\\u200e\\u200f\\u202a-\\u202e]", "");
    }
}
