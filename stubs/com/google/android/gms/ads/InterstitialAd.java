// Stand-in for Google Mobile Ads' InterstitialAd, which no registry here serves: an ad loads at
// once, and showing it only logs under the tag "MobileAds".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i("MobileAds", "loaded " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("MobileAds", "shown " + adUnitId);
    }
}
