/*
 * A factory that always reports banner and interstitial ads as available. Each create call builds
 * a new wrapper for the given activity, using the placement key for that ad type.
 */
package com.dralatec.android.ads.epom

import android.app.Activity

import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.AdInterstitial
import com.dralatec.android.ads.AdLoader

class EpomAdLoader(private val smartBannerPlacementKey: String,
                   val interstitialPlacementKey: String) : AdLoader {
    override fun isBannerAdAvailable() = true

    override fun isInterstitialAdAvailable() = true

    override fun createBannerAd(activity: Activity): AdBanner {
        return AdBannerEpom(activity, smartBannerPlacementKey)
    }

    override fun createInterstitialAd(activity: Activity): AdInterstitial {
        return AdInterstitialEpom(activity, interstitialPlacementKey)
    }
}
