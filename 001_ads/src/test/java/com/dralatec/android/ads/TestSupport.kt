package com.dralatec.android.ads

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds, for work that other threads hand back to it.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) fail("Timed out waiting")
        Thread.sleep(10)
    }
}

class RecordingAdListener : Ads.AdListener {
    val shown = mutableListOf<Ad>()
    val clicked = mutableListOf<Ad>()

    override fun onAdShown(ad: Ad) {
        shown.add(ad)
    }

    override fun onAdClicked(ad: Ad) {
        clicked.add(ad)
    }
}
