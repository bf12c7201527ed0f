// Stand-in for the analytics SDK, which no registry serves and which is not rebuilt: no hit leaves
// the device; each one is written to the log under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GAv4", mTrackingId + " " + params);
    }
}
