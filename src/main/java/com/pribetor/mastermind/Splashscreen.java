/*
 * Sets up Facebook app-event logging and shows a white spinning progress view. After three seconds
 * it opens the subscription screen in a fresh task, and a pending launch is dropped if the splash
 * is destroyed first.
 */
package com.pribetor.mastermind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.valiprod.mastermind.R;

public class Splashscreen extends Activity {

    CircularProgressView progressView;
    private Intent subscriptionIntent;
    /**
     * Holds every delayed launch, so onDestroy can cancel them all with one call.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // Logs the registration-complete event each time this screen is created.
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_complete_registration");

        setContentView(R.layout.splash);
        progressView = (CircularProgressView) findViewById(R.id.progressBar);
        progressView.startAnimation();
        progressView.setColor(Color.WHITE);
        subscriptionIntent = new Intent(this, Subscription.class);
        // NEW_TASK together with CLEAR_TASK starts Subscription in a cleared task, so the splash
        // leaves the back stack and pressing back there cannot return here.
        subscriptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The 3000 ms delay keeps the splash on screen for three seconds before moving on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(subscriptionIntent);
            }
        }, 3000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result schedules another launch three seconds later, separate from the one
        // posted in onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(subscriptionIntent);
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A launch still pending when the splash goes away is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
