/*
 * Gathers app-wide constants: intent extra keys, debug switches, string fragments, default locale
 * and flags, request codes, and timing values in milliseconds. All are public static final with no
 * behavior, so they can be read from anywhere without setup.
 */
package com.lorreto.memorycleaner.util;

public class AppConstants {

    public static final String TAG = "TEST";

    public static final String EXTRA_UPDATE_MESSGAE = "update_msg";

    public static final String EXTRA_UPDATE_MESSGAE_ID = "update_id";

    public static final boolean LOG_ENABLED = false;

    public static final boolean TESTING_ENABLED = false;

    public static final String SPACE = " ";

    public static final String DOT = ".";

    public static final String COMMA = ",";

    public static final String TRUE = "TRUE";

    public static final String FALSE = "FALSE";

    public static final String PERCENTAGE = "%";

    public static final String SIMPLIFIED_CHINESE = "zh";

    /**
     * Durations are in milliseconds and computed in int arithmetic before widening to long; the
     * largest, ADS_SHOW_DURATION, is 2*24*60*60*1000 = 172,800,000, far below the int limit of
     * 2,147,483,647.
     */
    public static final long WAVW_ANIM_DURATION = 100;

    public static final long TASK_ANIM_DURATION = 100;

    public static final long TASK_APP_KILL_DURATION = 1 * 1000;

    public static final long GAME_BOOSTER_SCHEDULE = 1 * 60 * 1000;// 1 minute;

    public static final long ADS_SHOW_DURATION = 2 * 24 * 60 * 60 * 1000; // 2 days

    public static final long MANDATARY_UPDATE_DURATION = 1 * 24 * 60 * 60 * 1000; // 1 days

    public static final long HOUR_BOOSTER_SCHEDULE = 1 * 60 * 60 * 1000;// 1 hour;

    public static final long CLEAN_BOOST_DURATION = 1 * 1000;// 1 second;

    public static final int DEFAULT_LANGUAGE_CHOOSE_POSITION = 0;

    public static final long WIDGET_CLOSE_DURATION = 3 * 1000;

    public static final String EMAIL = "contact@example.com";

    public static final String PP_URL = "http://policy.example/Legal/PrivacyPolicy.htm";

    public static final String ACTION_INTENT_CPU_USAGE = "android.action.ACTION_INTENT_CPU_USAGE";

    public static final String DEFAULT_LANGUAGE_LOCALE = "en";

    public static final boolean DEFAULT_INTESTIAL_NEED_TO_SHOW = true;

    public static final boolean DEFAULT_ADS_NEED_TO_SHOW = true;

    public static final boolean DEFAULT_POPULAR_APP_TO_SHOW = true;

    /**
     * The two request codes differ (1000 vs 1001), so a result callback can tell the two sources
     * apart; keep any added code distinct from both.
     */
    public static final int REQUEST_CODE_FOR_TASKMANAGER = 1000;

    public static final int REQUEST_CODE_FOR_SETTINGS = 1001;


}
