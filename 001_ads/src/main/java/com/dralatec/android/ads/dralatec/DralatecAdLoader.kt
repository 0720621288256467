/*
 * Implements AdLoader on top of DralatecAdDownloader. Constructing the loader initialises the
 * downloader with the context and data URL, then starts a sync. Availability checks ask the
 * downloader whether an ad of that kind has loaded. The create methods return new ad objects and
 * do not use the activity.
 */
package com.dralatec.android.ads.dralatec

import android.app.Activity
import android.content.Context
import android.graphics.Color

import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.AdInterstitial
import com.dralatec.android.ads.AdLoader
import com.dralatec.android.ads.ErrorListener

open class DralatecAdLoader(context: Context, dataUrl: String) : AdLoader {

    init {
        DralatecAdDownloader.init(context, dataUrl)
        DralatecAdDownloader.sync()
    }

    fun setErrorListener(listener: ErrorListener) {
        DralatecAdDownloader.errorListener = listener
    }

    /**
     * Read in each createBannerAd call, so a change affects only banners created afterwards.
     */
    var bannerAdBackgroundColor = Color.argb(122, 255, 255, 255)

    override fun isBannerAdAvailable() = DralatecAdDownloader.hasLoadedBannerAd()

    override fun createBannerAd(activity: Activity): AdBanner {
        return AdBannerDralatec(bannerAdBackgroundColor)
    }

    override fun isInterstitialAdAvailable() = DralatecAdDownloader.hasLoadedInterstitialAd()

    override fun createInterstitialAd(activity: Activity): AdInterstitial {
        return AdInterstitialDralatec()
    }
}
