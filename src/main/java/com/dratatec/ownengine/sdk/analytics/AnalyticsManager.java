/*
 * Forwards screen names and named events to Firebase Analytics through one shared instance.
 * Initialize must run first, because getInstance returns null until it does.
 */
package com.dratatec.ownengine.sdk.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratatec.ownengine.OwnActivity;

public class AnalyticsManager {

    private static AnalyticsManager Instance;
    public static AnalyticsManager getInstance()
    {
        return Instance;
    }
    public static void Initialize(OwnActivity activity)
    {
        Instance = new AnalyticsManager(activity);
    }

    private OwnActivity activity;
    private FirebaseAnalytics firebaseAnalytics;

    private AnalyticsManager(OwnActivity activity)
    {
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        this.activity = activity;
    }

    public void setScreen(String name)
    {
        firebaseAnalytics.setCurrentScreen(this.activity, name, name);
    }

    public void sendEvent(String name, String value)
    {
        Bundle bundle = new Bundle();
        // Spaces and colons become underscores, so "Level 1: Start" becomes "Level_1__Start". The
        // cleaned name is used both as the event name and as its "event" parameter.
        String event = name.replaceAll(" ", "_").replaceAll(":", "_");
        bundle.putString("event", event);
        bundle.putString("value", value.replaceAll(" ", "_").replaceAll(":", "_"));
        firebaseAnalytics.logEvent(event, bundle);
    }
}
