/*
 * Builds the AdRequest shared by both AdMob wrappers. It registers two test device ids and
 * attaches network extras for the AdMob adapter.
 */
package com.dralatec.android.ads.admob

import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest

object AdMobUtils {

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder()
                .addTestDevice("495C3D3948D2464C1AA29EBF451653A7")
                .addTestDevice("D59F1408D208180AAAA18221C466959F")
                .addNetworkExtrasBundle(AdMobAdapter::class.java, createAdMobExtras())
                .build()
    }

    /**
     * Background and text colour values go into a fresh Bundle each time a request is built.
     */
    private fun createAdMobExtras(): Bundle {
        val adMobExtras = Bundle()
        adMobExtras.putString("color_bg", "10302A")
        adMobExtras.putString("color_text", "FFFFFF")
        return adMobExtras
    }
}
