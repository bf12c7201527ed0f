// Stand-in for the ad SDK, which no registry serves and which is not rebuilt: a request that no
// ad service receives.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
