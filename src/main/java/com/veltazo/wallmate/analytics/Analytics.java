package com.veltazo.wallmate.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {


    static private FirebaseAnalytics analytics;

    
    
    /**
     * Log an event with optional bundle data.

     * @param name name of the event
     * @param bundle the optional bundle
     */
    public static void logEvent(Context context, String name, Bundle bundle) {
        try {
            // The instance is created lazily, so only the first call's context is used. Any
            // failure is swallowed, so logging never disturbs the caller.
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(context);
            }
            analytics.logEvent(name, bundle);
        } catch (Exception e) {}
    }
    
    
}
