// Stand-in for Firebase Analytics' FirebaseAnalytics: logged events are kept in memory (events, in order).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records any name here; the real class drops events whose names break its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        events.add(new Pair<String, Bundle>(name, params));
    }
}
