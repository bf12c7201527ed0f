// Stand-in for the ad SDK, which no registry serves and which is not rebuilt: banner sizes.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
