/*
 * Wraps one FirebaseAnalytics instance, fetched once at construction, and passes event logs and
 * user properties to it unchanged.
 */
package com.dralatec.android.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticsHelper (Context context) {
        // Both forwarding methods use this instance, so the helper must be built with a Context
        // first.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent (String event, Bundle params) {
        mFirebaseAnalytics.logEvent(event, params);
    }

    public void setUserProperty (String userProperty, String propertyValue) {
        mFirebaseAnalytics.setUserProperty(userProperty, propertyValue);
    }

}
