/*
 * Ignores the ad unit id; show needs no loaded ad, unlike the SDK's.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's full-screen ad, not the SDK: a shown ad is a plain placeholder
 * dialog that a tap closes.
 */
public class InterstitialAd {
    private final Activity activity;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.rgb(255, 193, 7));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
