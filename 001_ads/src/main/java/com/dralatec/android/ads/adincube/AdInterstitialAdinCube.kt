/*
 * Adapts AdinCube's single, SDK-wide interstitial to the AdInterstitial contract and treats an ad
 * that has been shown as used up. load initialises the SDK interstitial when none is ready or the
 * last one was shown. If setShowOnLoad(true) was called, load also displays the ad once it is
 * cached. show mutes volume, installs a listener and displays the ad. load and show each replace
 * the SDK's one event listener, so the callbacks that fire are the ones from whichever call ran
 * last.
 */
package com.dralatec.android.ads.adincube

import android.app.Activity
import android.content.Context
import com.adincube.sdk.AdinCube
import com.dralatec.android.ads.AdInterstitialBase
import com.dralatec.android.ads.Ads

class AdInterstitialAdinCube : AdInterstitialBase() {

    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private var mShowInterstitialAdOnLoad: Boolean = false
    /**
     * Set once the ad is shown or hidden. It makes isLoaded return false and forces the next load
     * to re-initialise even while the SDK still reports ready.
     */
    private var mAdHasBeenShown: Boolean = false

    override fun show(activity: Activity, onClosedRunnable: Runnable?) {

        if (!mAdHasBeenShown) {
            muteVolume(activity)
            AdinCube.Interstitial.setEventListener(object : AdinCubeInterstitialEventListener() {
                override fun onAdShown() {
                    mAdHasBeenShown = true
                    adListener.onAdShown(this@AdInterstitialAdinCube)
                }

                override fun onAdHidden() {
                    mAdHasBeenShown = true
                    restoreVolume(activity)
                    if (onClosedRunnable != null) {
                        onClosedRunnable.run()
                    }
                }

                override fun onAdClicked() {
                    adListener.onAdClicked(this@AdInterstitialAdinCube)
                }
            })

            AdinCube.Interstitial.show(activity)
        } else {
            if (onClosedRunnable != null) {
                onClosedRunnable.run()
            }
        }
    }

    override fun load(activity: Activity) {
        if (mAdHasBeenShown || !AdinCube.Interstitial.isReady(activity)) {
            mAdHasBeenShown = false
            AdinCube.Interstitial.init(activity)
            AdinCube.Interstitial.setEventListener(object : AdinCubeInterstitialEventListener() {
                override fun onAdCached() {
                    // A pending show-on-load request fires on the first cache and is then cleared;
                    // the call to show swaps in its own listener.
                    if (mShowInterstitialAdOnLoad) {
                        show(activity, null)
                        mShowInterstitialAdOnLoad = false
                    }
                }

                override fun onAdHidden() {
                    restoreVolume(activity)
                }
            })
        }
    }

    override fun isLoaded(activity: Activity): Boolean {
        return !mAdHasBeenShown && AdinCube.Interstitial.isReady(activity)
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

    /**
     * Empty base that implements every SDK callback, so the anonymous listeners above override
     * only the events they need.
     */
    private open class AdinCubeInterstitialEventListener : com.adincube.sdk.AdinCubeInterstitialEventListener {
        override fun onAdCached() {

        }

        override fun onAdShown() {

        }

        override fun onError(error: String) {

        }

        override fun onAdClicked() {

        }

        override fun onAdHidden() {

        }

    }
}
