package com.facebook.b0;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-events logger, not the SDK: activation and events are logged.
 */
public class g {
    public static void a(Context context) {
        Log.d("AppEvents", "activate");
    }

    public static g c(Context context) {
        return new g();
    }

    public void a(String eventName) {
        Log.d("AppEvents", eventName);
    }
}
