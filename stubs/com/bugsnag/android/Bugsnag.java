package com.bugsnag.android;

import android.util.Log;

/** Stand-in for the Bugsnag Android SDK (not served on Maven Central): the one call the app makes, written to the log. */
public final class Bugsnag {
    private Bugsnag() {
    }

    public static void notify(Throwable exception) {
        // The real SDK reports this to Bugsnag as a handled error.
        Log.e("Bugsnag", "notify", exception);
    }
}
