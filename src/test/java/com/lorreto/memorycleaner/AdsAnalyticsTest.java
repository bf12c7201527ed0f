/*
 * Robolectric tests for ad id fetching, queued analytics labels and the home screen banner. Each
 * test starts from AppTestSupport.prepareDevice, and tearDown clears the ads url property and puts
 * the two static interstitial counts back to 5 and 2. The ad test points the app at a local
 * AdServer through the vcleaner.ads.url property; the analytics test reads sent hits back from the
 * log under the GAv4 tag.
 */
package com.lorreto.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.lorreto.memorycleaner.service.VCleanerDownloadService;
import com.lorreto.memorycleaner.util.SettingsPreferences;

import adserver.AdServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {

    private Context app;

    @Before
    public void setUp() {
        AppTestSupport.prepareDevice();
        app = AppTestSupport.app();
    }

    @After
    public void tearDown() {
        System.clearProperty("vcleaner.ads.url");
        // Static defaults outlive a test, so they are reset here so that a value left by one test
        // doesn't carry into the next.
        AdsProvider.DEFAULT_ADS_INTERSTITIAL1_COUNT = 5;
        AdsProvider.DEFAULT_ADS_INTERSTITIAL2_COUNT = 2;
    }

    /**
     * Builds the JSON the server hands out, with counts as strings, e.g. ids("first-", 3, 4) gives
     * banner_id1 "first-banner1", interistitial2 "first-interstitial2" and interistitial1_count
     * "3".
     */
    private static JSONObject ids(String prefix, int count1, int count2) throws Exception {
        JSONObject ids = new JSONObject();
        for (int i = 1; i <= 6; i++) {
            ids.put("banner_id" + i, prefix + "banner" + i);
        }
        return ids.put("interistitial1", prefix + "interstitial1").put("interistitial2", prefix + "interstitial2")
                .put("interistitial1_count", String.valueOf(count1)).put("interistitial2_count", String.valueOf(count2));
    }

    @Test
    public void connectivityChangeFetchesTheAdIdsOnce() throws Exception {
        AdServer server = new AdServer();
        try {
            System.setProperty("vcleaner.ads.url", server.getUrl());
            server.setIds(app.getPackageName(), ids("first-", 3, 4));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Runs the main-thread work queued by the broadcast before the asserts read the stored
            // ids.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("first-banner1", AdsProvider.getBannerId1(app));
            assertEquals("first-banner6", AdsProvider.getBannerId6(app));
            assertEquals("first-interstitial2", AdsProvider.getInterstitialId2(app));
            assertEquals(3, AdsProvider.getInterstitial1Count(app));
            assertEquals(4, AdsProvider.getInterstitial2Count(app));

            // The server now offers different ids; the asserts below expect the first set to stay,
            // so a second connectivity change must not fetch again.
            server.setIds(app.getPackageName(), ids("second-", 7, 8));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("first-banner1", AdsProvider.getBannerId1(app));
            assertEquals(3, AdsProvider.getInterstitial1Count(app));
        } finally {
            server.stop();
        }
    }

    @Test
    public void savedLabelsAreSentOnTheAnalyticAlarmOnlyOnce() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        ShadowAlarmManager.ScheduledAlarm send = AppTestSupport.scheduledAlarm(VCleanerDownloadService.ACTION_GOOGLE_ANALYTIC_SEND);
        // The send alarm repeats every two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms.
        assertEquals(2 * 60 * 60 * 1000, send.getIntervalMs());
        Intent sendIntent = shadowOf(send.operation).getSavedIntent();

        // Starting the service with the alarm's saved intent does what the alarm does when it
        // fires.
        AppTestSupport.startService(sendIntent);
        // Exactly one hit: the label queued before this first send.
        AppTestSupport.idleUntil(() -> hits().size() == 1);
        assertEquals("UA-00000000-0 {category=Memory Cleaner, action=App installed}", hits().get(0));

        // Tapping fab queues a second label; the next send must add only that hit, which shows the
        // first label was removed after it was sent.
        home.findViewById(R.id.fab).performClick();
        AppTestSupport.startService(sendIntent);
        AppTestSupport.idleUntil(() -> hits().size() == 2);
        assertEquals("UA-00000000-0 {category=Memory Cleaner, action=Booster button clicked}", hits().get(1));
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Each message logged under GAv4 is one hit, in the order sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            hits.add(item.msg);
        }
        return hits;
    }

    @Test
    public void bannerShowsWhileBannersAreOnAndHidesOtherwise() throws Exception {
        Activity home = AppTestSupport.startFromLauncher();
        ViewGroup banner = home.findViewById(R.id.bottom_ads_view);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Turns banners off in preferences, then calls the protected onNewIntent through
        // reflection and expects the banner container to be gone.
        SettingsPreferences.setBannerAdsNeedToShow(home, false);
        ReflectionHelpers.callInstanceMethod(home, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent(home, home.getClass())));
        assertEquals(View.GONE, banner.getVisibility());
    }
}
