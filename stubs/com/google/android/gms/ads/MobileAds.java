/*
 * Only logs; the SDK starts its ad services.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ads SDK's start, not the SDK: it logs the app id.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.d("Ads", "initialize " + appId);
    }
}
