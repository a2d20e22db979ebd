/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash), which no registry serves: a
 * crash-report service stand-in that writes what it is given to the device log.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
