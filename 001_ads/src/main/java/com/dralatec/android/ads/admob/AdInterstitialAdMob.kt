/*
 * Adapts an AdMob InterstitialAd to AdInterstitial and keeps one ad instance at a time. That
 * instance is discarded after each close or failed load, and load recreates it when needed.
 * Construction creates the first instance. show mutes volume, displays the ad and stores the close
 * callback for later. The listener built in create restores volume, clears the instance, runs the
 * stored callback once, and honours a pending show-on-load request when loading finishes.
 */
package com.dralatec.android.ads.admob

import android.app.Activity
import android.content.Context
import com.dralatec.android.ads.AdInterstitialBase
import com.dralatec.android.ads.Ads
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class AdInterstitialAdMob(activity: Activity, private val mAdUnitId: String) : AdInterstitialBase() {

    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private var mShowInterstitialAdOnLoad: Boolean = false

    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Held from show until the ad closes, then run once and cleared.
     */
    private var mOnClosedRunnable: Runnable? = null

    init {
        create(activity)
    }

    override fun show(activity: Activity, onClosedRunnable: Runnable?) {
        mOnClosedRunnable = onClosedRunnable
        if (mInterstitialAd != null) {
            muteVolume(activity)
            mInterstitialAd!!.show()
        }
    }

    override fun load(activity: Activity) {
        // The instance may be null after a close or a failed load, so it is rebuilt here before
        // requesting.
        ensureCreated(activity)
        try {
            mInterstitialAd!!.loadAd(AdMobUtils.createAdRequest())
        } catch (e: Exception) {
            // Dropping the instance makes isLoaded return false and lets the next load start from
            // a fresh ad.
            mInterstitialAd = null
        }
    }

    override fun isLoaded(activity: Activity): Boolean {
        return mInterstitialAd?.isLoaded ?: false
    }

    override fun setShowOnLoad(showOnLoad: Boolean) {
        mShowInterstitialAdOnLoad = showOnLoad
    }

    override fun resume(context: Context) {
        //no-op
    }

    override fun pause() {
        //no-op
    }

    override fun destroy() {
        //no-op
    }

    private fun ensureCreated(activity: Activity) {
        if (mInterstitialAd == null) {
            create(activity)
        }
    }

    private fun create(activity: Activity) {
        mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd!!.adUnitId = mAdUnitId

        mInterstitialAd!!.adListener = object : AdListener() {

            override fun onAdLoaded() {
                super.onAdLoaded()
                if (mShowInterstitialAdOnLoad) {
                    // A show-on-load request is consumed by the first successful load, and the
                    // flag is then reset.
                    show(activity, null)
                    mShowInterstitialAdOnLoad = false
                }
            }

            override fun onAdClosed() {
                restoreVolume(activity)
                // Clearing the instance here means the next load builds a new InterstitialAd,
                // wired with this same listener logic.
                mInterstitialAd = null
                if (mOnClosedRunnable != null) {
                    mOnClosedRunnable!!.run()
                    mOnClosedRunnable = null
                }
            }

            override fun onAdImpression() {
                super.onAdImpression()
                adListener.onAdShown(this@AdInterstitialAdMob)
            }

            override fun onAdClicked() {
                super.onAdClicked()
                adListener.onAdClicked(this@AdInterstitialAdMob)
            }
        }

    }

}
