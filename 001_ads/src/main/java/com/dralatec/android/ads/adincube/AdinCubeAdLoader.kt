/*
 * Sets the AdinCube app key once at construction. It then always reports both ad types as
 * available and builds a new banner or interstitial wrapper on each call.
 */
package com.dralatec.android.ads.adincube

import android.app.Activity
import com.adincube.sdk.AdinCube
import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.AdInterstitial
import com.dralatec.android.ads.AdLoader

class AdinCubeAdLoader(adinCubeAppKey: String) : AdLoader {

    init {
        AdinCube.setAppKey(adinCubeAppKey)
    }

    override fun isBannerAdAvailable(): Boolean = true
    override fun createBannerAd(activity: Activity): AdBanner = AdBannerAdinCube(activity)
    override fun isInterstitialAdAvailable(): Boolean = true
    override fun createInterstitialAd(activity: Activity): AdInterstitial = AdInterstitialAdinCube()
}
