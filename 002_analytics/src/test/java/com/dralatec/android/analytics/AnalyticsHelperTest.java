/*
 * Robolectric test that AnalyticsHelper passes an event with its parameters and a user property to
 * Firebase Analytics. With the FA tag logged at debug level, it polls Robolectric's captured log
 * for the exact lines Firebase writes on recording each one, and runs the main looper between
 * polls for up to 20 seconds.
 */
package com.dralatec.android.analytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Firebase Analytics has no network here; its own log tells what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    @Test
    public void eventsAndUserPropertiesReachFirebaseAnalytics() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // An installed app holds the permissions that its merged manifest asks for.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        // Without this, ShadowLog would not record Firebase's debug lines for the checks to find.
        ShadowLog.setLoggable("FA", Log.DEBUG);

        AnalyticsHelper analyticsHelper = new AnalyticsHelper(application);
        Bundle params = new Bundle();
        params.putString("item", "sword");
        analyticsHelper.logEvent("level_up", params);
        analyticsHelper.setUserProperty("color", "blue");

        // Firebase adds the origin parameter to the bundle, so the expected line carries it
        // besides item=sword.
        waitForLog("Logging event (FE): level_up, Bundle[{firebase_event_origin(_o)=app, item=sword}]");
        waitForLog("Setting user property (FE): color, blue");
    }

    private static void waitForLog(String message) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        // Only an exact match of the message ends the loop, so any change in Firebase's wording
        // fails the test after the deadline.
        while (ShadowLog.getLogsForTag("FA").stream().noneMatch(item -> item.msg.equals(message))) {
            if (System.currentTimeMillis() > deadline) {
                fail("Firebase Analytics never logged: " + message);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
