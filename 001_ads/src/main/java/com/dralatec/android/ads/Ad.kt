/*
 * Lifecycle contract shared by banner and interstitial ads, plus their event listener.
 */
package com.dralatec.android.ads

import android.content.Context

interface Ad {
    var adListener: Ads.AdListener

    fun resume(context: Context)

    fun pause()

    fun destroy()
}
