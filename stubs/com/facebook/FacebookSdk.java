/*
 * Only logs; the real initializer sets up the SDK.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app-events SDK's start, not the SDK: it logs the call.
 */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("AppEvents", "initialize");
    }
}
