/*
 * Labels are kept as one JSON array string under a single preference key. saveTracking reads,
 * appends and commits it; sendTracking reads it, sends one event per label with the app name as
 * category and the label as action, then removes the key. Both are synchronized on the single
 * instance, so a save can't land between a send's read and its removal and be lost.
 */
package com.lorreto.memorycleaner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorreto.memorycleaner.R;
import com.lorreto.memorycleaner.util.AnalyticConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps each tracked label in the app's preferences until sendTracking hands them all to the
 * analytics service and forgets them. Does nothing while AnalyticConstants.ANALYTIC_ENABLED is off.
 */
public class GoogleAnalyticManager {

	private static final String ANALYTIC_PREFS = "analytic_prefs";
	private static final String LABELS = "labels";
	private static GoogleAnalyticManager mInstance;

	public static synchronized GoogleAnalyticManager getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleAnalyticManager();
		}
		return mInstance;
	}

	public synchronized void saveTracking(Context context, String label) {
		if (!AnalyticConstants.ANALYTIC_ENABLED) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(ANALYTIC_PREFS, Context.MODE_PRIVATE);
		JSONArray labels = getLabels(prefs);
		labels.put(label);
		// commit writes synchronously, so the label is stored before this returns.
		prefs.edit().putString(LABELS, labels.toString()).commit();
	}

	public synchronized void sendTracking(Context context) {
		if (!AnalyticConstants.ANALYTIC_ENABLED) {
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(ANALYTIC_PREFS, Context.MODE_PRIVATE);
		JSONArray labels = getLabels(prefs);
		if (labels.length() == 0) {
			return;
		}
		Tracker tracker = GoogleAnalytics.getInstance(context).newTracker(AnalyticConstants.GOOGLE_ANALYTICS_TRACKING_ID);
		for (int i = 0; i < labels.length(); i++) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(context.getString(R.string.app_name))
					.setAction(labels.optString(i))
					.build());
		}
		prefs.edit().remove(LABELS).commit();
	}

	private JSONArray getLabels(SharedPreferences prefs) {
		try {
			// A missing key reads as an empty array; unparseable content also becomes empty, and
			// whatever it held is overwritten on the next save.
			return new JSONArray(prefs.getString(LABELS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
