/*
 * Static helpers with no state: loadAd sends a new AdRequest to a given banner, and showAd builds
 * a new interstitial for the fixed unit on each call and calls show on it straight away.
 */
package com.pribetor.mastermind.util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Banner and interstitial ads of the game board.
 */
public class AdHelper {
    private static final String INTERSTITIAL_UNIT = "ca-app-pub-0000000000000000/0000000001";

    public static void loadAd(AdView adView) {
        adView.loadAd(new AdRequest());
    }

    public static void showAd(Activity activity) {
        new InterstitialAd(activity, INTERSTITIAL_UNIT).show();
    }
}
