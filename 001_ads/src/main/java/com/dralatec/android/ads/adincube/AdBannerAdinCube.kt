/*
 * Wraps an AdinCube banner view behind the AdBanner interface and forwards click and shown events
 * to the replaceable adListener. The view is created once, from the activity, when the object is
 * built. show attaches it to the given layout, starts a load and installs the event listener;
 * remove detaches it, and destroy releases it. Resume and pause do nothing for this network.
 */
package com.dralatec.android.ads.adincube

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.adincube.sdk.AdinCube
import com.adincube.sdk.AdinCubeBannerEventListener
import com.adincube.sdk.BannerView
import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.Ads

class AdBannerAdinCube(activity: Activity) : AdBanner {

    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    /**
     * Uses the auto banner size; the same view is reused across every show and remove call.
     */
    private val mBannerView = AdinCube.Banner.createView(activity, AdinCube.Banner.Size.BANNER_AUTO)

    override fun show(layout: ViewGroup) {
        layout.addView(mBannerView)
        AdinCube.Banner.load(mBannerView)
        // Only click and shown callbacks reach adListener. adListener is read when each event
        // fires, so reassigning it after show still takes effect.
        mBannerView.setEventListener(object : AdinCubeBannerEventListener {
            override fun onAdLoaded(bannerView: BannerView?) {}
            override fun onLoadError(bannerView: BannerView?, error: String?) {}
            override fun onAdClicked(bannerView: BannerView?) {
                adListener.onAdClicked(this@AdBannerAdinCube)
            }

            override fun onAdShown(bannerView: BannerView?) {
                adListener.onAdShown(this@AdBannerAdinCube)
            }

            override fun onError(bannerView: BannerView?, error: String?) {}

        })
    }

    override fun remove(layout: ViewGroup) {
        layout.removeView(mBannerView)
    }

    override fun resume(context: Context) {
     //no-op
    }

    override fun pause() {
     //no-op
    }

    override fun destroy() {
        mBannerView.destroy()
    }
}
