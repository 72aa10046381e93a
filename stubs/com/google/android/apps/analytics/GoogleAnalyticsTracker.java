/*
 * Stand-in for the Google Analytics tracker SDK, which can't be had here. It keeps the members the
 * activities call and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** A switch of the SDK; nothing to switch here. */
    public void a(boolean flag) {
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    /**
     * Records nothing here; the real tracker queues a page-view hit.
     */
    public void trackPageView(String page) {
    }

    /** Ends the session. */
    public void d() {
    }
}
