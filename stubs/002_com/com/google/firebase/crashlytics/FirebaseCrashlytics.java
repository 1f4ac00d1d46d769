/*
 * Stand-in for Firebase Crashlytics (Google's Maven repository only; crash reporting is an outside service):
 * it keeps the user id it is given, counts recorded exceptions and has no reports to send.
 */
package com.google.firebase.crashlytics;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private String userId;
    private int recorded;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void recordException(Throwable e) {
        recorded++;
    }

    public void sendUnsentReports() {
    }
}
