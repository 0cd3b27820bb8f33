// Stand-in for the Google Mobile Ads interstitial: ad services are not rebuilt here. Loading
// always succeeds and showing displays nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /**
     * The real isLoaded stays false until the network load completes.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
