/*
 * Wraps the ad SDK's smart banner view behind the app's AdBanner interface. The constructor
 * configures the view once. show then attaches it to a layout, starts loading and forwards
 * impressions and clicks to adListener. resume, pause, remove and destroy pass straight through to
 * the view.
 */
package com.dralatec.android.ads.epom

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

import com.adclient.android.sdk.nativeads.view.AdSize
import com.adclient.android.sdk.nativeads.view.SmartBannerAdView
import com.adclient.android.sdk.type.ParamsType
import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.Ads

class AdBannerEpom(activity: Activity, placementKey: String) : AdBanner {
    /**
     * The SDK callbacks read this property when they fire, so a listener assigned after show still
     * receives later events.
     */
    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private val bannerView = SmartBannerAdView(activity)

    init {
        bannerView.adSize = AdSize.SMART_BANNER
        // Configuration is set only here, so every show of this instance reuses the same placement
        // key and refresh settings.
        bannerView.setConfiguration(hashMapOf(
                ParamsType.AD_PLACEMENT_KEY to placementKey,
                ParamsType.AD_SERVER_URL to "https://appservestar.com/",
                ParamsType.CUSTOM to hashMapOf("ch" to "urrrrr"),
                ParamsType.REFRESH_AFTER_CLICK to true,
                ParamsType.REFRESH_INTERVAL to 30))
    }

    override fun show(layout: ViewGroup) {
        layout.addView(bannerView)
        bannerView.load(layout.context)

        // Loading, failure and refresh events are ignored; only impressions and clicks reach
        // adListener.
        bannerView.setListener(object : SmartBannerAdView.SmartBannerAdViewListener {
            override fun onBannerImpression(banner: SmartBannerAdView?) {
                adListener.onAdShown(this@AdBannerEpom)
            }

            override fun onBannerLoading(banner: SmartBannerAdView?, loading: Boolean, cause: String?) {
            }

            override fun onBannerFailed(banner: SmartBannerAdView?, cause: String?) {
            }

            override fun onBannerRefreshed(banner: SmartBannerAdView?, url: String?) {
            }

            override fun onBannerClicked(banner: SmartBannerAdView?) {
                adListener.onAdClicked(this@AdBannerEpom)
            }
        })
    }

    override fun resume(context: Context) {
        bannerView.resume(context)
    }

    override fun pause() {
        bannerView.pause()
    }

    /**
     * Call this before show is called again, because Android's addView rejects a view that already
     * has a parent.
     */
    override fun remove(layout: ViewGroup) {
        layout.removeView(bannerView)
    }

    override fun destroy() {
        bannerView.destroy()
    }
}
