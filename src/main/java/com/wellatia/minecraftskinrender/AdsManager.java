package com.wellatia.minecraftskinrender;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Keeps one interstitial ad loaded and shows it when a screen asks. */
public class AdsManager {

    // Google's published sample unit for interstitials, which serves test ads only.
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static AdsManager instance;
    private InterstitialAd interstitialAd;

    public static synchronized AdsManager getInstance() {
        if (instance == null)
            instance = new AdsManager();
        return instance;
    }

    public void loadAds(Context context) {
        interstitialAd = new InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showAdsIfNeeded(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            loadAds(activity);
        }
    }
}
