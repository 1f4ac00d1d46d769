/*
 * Stand-in for Firebase's FirebaseApp (Google's Maven repository only, not Maven Central; crash reporting
 * is an outside service): initializeApp keeps the application context and talks to no server.
 */
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }
}
