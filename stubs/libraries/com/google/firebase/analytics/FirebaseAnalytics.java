/*
 * Stand-in for Firebase Analytics, which no registry serves. Analytics is a service: nothing is sent; the
 * instance keeps in memory what it was given (logged events with their bundles, the last user id and screen).
 * There is one instance per application object, so each new Application (e.g. each Robolectric test) starts empty.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and the bundle it was logged with. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private volatile String userId;
    private volatile String currentScreen;

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
