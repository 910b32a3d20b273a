package com.veltazo.wallmate.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial ad for the app, loaded ahead of time, and shows it only once it has loaded.
 */
public class InterstitialManager {
    private static InterstitialManager instance;
    private final InterstitialAd interstitial;

    private InterstitialManager(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public static InterstitialManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new InterstitialManager(activity.getApplicationContext());
        }
        return instance;
    }

    public void showInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
            interstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }
}
