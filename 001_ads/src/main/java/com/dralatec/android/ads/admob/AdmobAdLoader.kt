/*
 * Offers each AdMob ad type only when its unit id was supplied, and builds a fresh wrapper on each
 * call.
 */
package com.dralatec.android.ads.admob

import android.app.Activity
import com.dralatec.android.ads.AdLoader

class AdmobAdLoader(private val bannerAdUnitId: String?, private val interstitialUnitId: String?) : AdLoader {

    override fun isBannerAdAvailable(): Boolean {
        return bannerAdUnitId != null
    }

    override fun createBannerAd(activity: Activity): AdBannerAdMob {
        // Callers must check isBannerAdAvailable first, because a null id throws here through the
        // non-null assertion.
        return AdBannerAdMob(activity, bannerAdUnitId!!)
    }

    override fun isInterstitialAdAvailable(): Boolean {
        return interstitialUnitId != null
    }

    override fun createInterstitialAd(activity: Activity): AdInterstitialAdMob {
        // Same precondition as the banner: the call fails if isInterstitialAdAvailable would
        // return false.
        return AdInterstitialAdMob(activity, interstitialUnitId!!)
    }
}
