/*
 * Factory for one ad source: it reports which ad kinds it can supply and builds them.
 */
package com.dralatec.android.ads

import android.app.Activity

interface AdLoader {

    fun isBannerAdAvailable(): Boolean

    fun createBannerAd(activity: Activity): AdBanner
    
    fun isInterstitialAdAvailable(): Boolean

    fun createInterstitialAd(activity: Activity): AdInterstitial
}
