package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-events SDK's start, not the SDK: it logs the call.
 */
public class j {
    public static void c(Context context) {
        Log.d("AppEvents", "initialize");
    }
}
