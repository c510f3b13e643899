/*
 * Holds one process-wide FirebaseAnalytics instance in a static field; init must run before
 * trackFirebaseEvent, as MainActivity.onCreate ensures, or the field is still null.
 */
package com.fenrivel.androidclient.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void trackFirebaseEvent(String event, Bundle data) {
        firebaseAnalytics.logEvent(event, data);
    }
}
