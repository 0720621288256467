/*
 * Wraps an AdMob AdView as an AdBanner. The view is configured once with the unit id, the smart
 * banner size and a listener that forwards impressions and clicks to adListener. show adds the
 * view to the layout and requests an ad. resume, pause and destroy pass straight through to the
 * view's own lifecycle methods.
 */
package com.dralatec.android.ads.admob

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.Ads
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class AdBannerAdMob(activity: Activity, adUnitId: String) : AdBanner {

    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private val mAdView: AdView = AdView(activity)

    init {
        mAdView.adUnitId = adUnitId
        mAdView.adSize = AdSize.SMART_BANNER
        mAdView.adListener = object : AdListener() {

            override fun onAdImpression() {
                adListener.onAdShown(this@AdBannerAdMob)
            }

            override fun onAdClicked() {
                adListener.onAdClicked(this@AdBannerAdMob)
            }
        }
    }

    override fun show(layout: ViewGroup) {
        layout.addView(mAdView)
        // Any error thrown while building or loading the request is swallowed, so show does not
        // throw once the view has been attached.
        try {
            mAdView.loadAd(AdMobUtils.createAdRequest())
        } catch (ignored: Throwable) {
        }
    }

    override fun remove(layout: ViewGroup) {
        layout.removeView(mAdView)
    }

    override fun resume(context: Context) {
        mAdView.resume()
    }

    override fun pause() {
        mAdView.pause()
    }

    override fun destroy() {
        mAdView.destroy()
    }
}
