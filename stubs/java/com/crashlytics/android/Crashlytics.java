// Stand-in for the Crashlytics (Fabric) SDK: breadcrumbs go to the Android log, nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String LOG_TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(LOG_TAG, String.valueOf(msg));
    }
}
