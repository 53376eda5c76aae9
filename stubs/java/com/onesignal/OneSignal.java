package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OneSignal push SDK, which no reachable registry serves. It signs nothing up
 * and only logs the calls the app makes.
 */
public final class OneSignal {
    private static final String TAG = "OneSignal";

    private OneSignal() {}

    public static void initWithContext(Context context) {
        Log.i(TAG, "initWithContext " + context.getPackageName());
    }

    public static void setAppId(String appId) {
        Log.i(TAG, "setAppId " + appId);
    }
}
