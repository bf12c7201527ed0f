// Stand-in for the ad SDK, which no registry serves and which is not rebuilt: the listener of an
// ad that never arrives.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
