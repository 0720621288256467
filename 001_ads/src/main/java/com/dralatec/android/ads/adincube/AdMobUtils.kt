/*
 * Builds AdMob ad requests that register two test device IDs and attach the bundle from
 * createAdMobExtras as network extras for AdMobAdapter.
 */
package com.dralatec.android.ads.adincube

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdMobUtils {
    /**
     * Each call builds a new request and a new extras bundle.
     */
    fun createAdRequest(): AdRequest =
        AdRequest.Builder()
            .addTestDevice("495C3D3948D2464C1AA29EBF451653A7")
            .addTestDevice("D59F1408D208180AAAA18221C466959F")
            .addNetworkExtrasBundle(AdMobAdapter::class.java, createAdMobExtras())
            .build()

    private fun createAdMobExtras(): Bundle =
        Bundle().also {
            // The colour values are stored as hex strings without a leading hash sign.
            it.putString("color_bg", "10302A")
            it.putString("color_text", "FFFFFF")
        }
}
