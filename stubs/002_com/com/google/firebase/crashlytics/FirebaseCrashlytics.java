/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served by Maven Central): an outside
 * crash-reporting service. Recorded exceptions are written to the log instead of being sent; the user id is kept, and
 * there are no unsent reports.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded", throwable);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void sendUnsentReports() {
    }
}
