/*
 * Holds compile-time constants for analytics: a tracking identifier, an on/off switch, a send
 * interval in milliseconds, and fixed event label strings. Every member is public static final, so
 * the class keeps no state and needs no call order.
 */
package com.lorreto.memorycleaner.util;

public class AnalyticConstants {

	public static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";
	public static final boolean ANALYTIC_ENABLED = true;
	
	/**
	 * The product 2*60*60*1000 is evaluated in int arithmetic and equals 7,200,000 ms, well inside
	 * int range, before being widened to long.
	 */
	public static final long GOOGLE_ANALYTICS_SEND_DURATION = 2 * 60 * 60 * 1000; // 2 hours

	public static final String ANALYTIC_APP_INSTALLED = "App installed";

	public static final String ANALYTIC_CHOOSE_LANGUAGE_LAUNCHED = "Choose language launch";
	public static final String ANALYTIC_LANGUAGE_BUTTON_CLICKED = "Set Language button clicked";
	public static final String ANALYTIC_HOME_LAUNCHED = "Home screen launched";
	public static final String ANALYTIC_TASK_MANAGER_LAUNCHED = "Task Manager Launched";
	public static final String ANALYTIC_ONE_TAB_LAUNCHED = "One Tap screen launched";
	public static final String ANALYTIC_SELECT_ALL_BUTTON_CLICKED = "Select all button clicked";
	public static final String ANALYTIC_KILL_BUTTON_CLICKED = "Kill button clicked";

	public static final String ANALYTIC_MEMORY_CLEAN_SUCCESSFULLY = "Memory clean successfully";
	public static final String ANALYTIC_BOSSTER_BUTTON_CLICKED = "Booster button clicked";
	public static final String ANALYTIC_SETTINGS_LAUNCHED = "Settings screen launched";
	/**
	 * Each TRUE/FALSE pair below gives one label per state of a single setting toggle.
	 */
	public static final String ANALYTIC_SETTINGS_NOTIFICATION_TRUE = "Notification TRUE";
	public static final String ANALYTIC_SETTINGS_NOTIFICATION_FALSE = "Notification FALSE";
	public static final String ANALYTIC_SETTINGS_BOOST_HOUR_TRUE = "Boost every hour TRUE";
	public static final String ANALYTIC_SETTINGS_BOOST_HOUR_FALSE = "Boost every hour FALSE";
	public static final String ANALYTIC_SETTINGS_GAME_BOOSTER_TRUE = "Game speed booster TRUE";
	public static final String ANALYTIC_SETTINGS_GAME_BOOSTER_FALSE = "Game speed booster FALSE";

	/**
	 * These two labels carry a %s format specifier, so they need String.format with one argument;
	 * formatting the first with "45%" yields "Memory Cleaned - 45%".
	 */
	public static final String ANALYTIC_MEMORY_CLEAN_LAUNCHED = "Memory Cleaned - %s";
	public static final String ANALYTIC_ONE_TAB_CLEAN_LAUNCHED = "One Tap Cleaned - %s";

	public static final String ANALYTIC_SHARE_BY_WHATSAPP = "Share by whatsapp";
	public static final String ANALYTIC_SHARE_BY_FACEBOOK = "Share by facebook";
	public static final String ANALYTIC_SHARE_BY_TWITTER = "Share by twitter";
	public static final String ANALYTIC_SHARE_BY_GOOGLE_PLUS = "Share by google plus";

}
