/*
 * Events only reach Logcat; the SDK sends them.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-events logger, not the SDK: activation and events are logged.
 */
public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEvents", "activate");
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEvents", eventName);
    }
}
