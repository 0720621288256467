/*
 * Wraps the SDK interstitial behind AdInterstitialBase and tracks whether the loaded ad has
 * already been displayed. load registers a listener and requests an ad, but skips the request
 * while an unshown ad is loaded. show displays a loaded, unshown ad with the volume muted, then
 * runs the close callback when the ad closes. If nothing can be shown, it runs that callback at
 * once. adHasBeenShown is shared state: show sets it, load clears it before a new request, and
 * isLoaded reports an ad only while it is false.
 */
package com.dralatec.android.ads.epom

import android.app.Activity
import android.content.Context

import com.adclient.android.sdk.listeners.ClientAdListener
import com.adclient.android.sdk.type.AdType
import com.adclient.android.sdk.type.ParamsType
import com.adclient.android.sdk.view.AbstractAdClientView
import com.adclient.android.sdk.view.AdClientInterstitial
import com.dralatec.android.ads.AdInterstitialBase
import com.dralatec.android.ads.Ads

class AdInterstitialEpom(activity: Activity, placementKey: String) : AdInterstitialBase() {
    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private val interstitial = AdClientInterstitial(activity)

    /**
     * Set by setShowOnLoad and cleared once the load listener has shown the ad.
     */
    private var showInterstitialAdOnLoad = false
    /**
     * Stays true from the moment show displays an ad until the next load, so the same loaded ad is
     * never shown twice.
     */
    private var adHasBeenShown = false

    init {
        interstitial.setConfiguration(hashMapOf(
                ParamsType.AD_PLACEMENT_KEY to placementKey,
                ParamsType.AD_SERVER_URL to "https://appservestar.com/",
                ParamsType.ADTYPE to AdType.INTERSTITIAL.toString()
        ))
    }

    /**
     * On every path that shows nothing, onClosedRunnable runs at once, so callers can always
     * continue from that runnable. For example, a second show before any load finds adHasBeenShown
     * true and runs it immediately.
     */
    override fun show(activity: Activity, onClosedRunnable: Runnable?) {
        if (!adHasBeenShown) {
            interstitial.addClientAdListener(object : ClientAdListener {
                // The SDK keeps every listener added, so this one acts only for the ad that this
                // call shows, and only until that ad closes.
                private var showing = interstitial.isAdLoaded

                override fun onReceivedAd(view: AbstractAdClientView?) {
                }

                override fun onFailedToReceiveAd(view: AbstractAdClientView?) {
                }

                override fun onClickedAd(view: AbstractAdClientView?) {
                    // If no ad was loaded when this listener was created, showing stays false and
                    // it ignores every event; the else branch below has already run
                    // onClosedRunnable.
                    if (showing) {
                        adListener.onAdClicked(this@AdInterstitialEpom)
                    }
                }

                override fun onClosedAd(view: AbstractAdClientView?) {
                    // Clearing showing first turns any repeated close callback into a no-op, so
                    // the runnable runs at most once per listener.
                    if (showing) {
                        showing = false
                        adHasBeenShown = true
                        restoreVolume(activity)
                        onClosedRunnable?.run()
                    }
                }

                override fun onLoadingAd(view: AbstractAdClientView?, message: String?) {
                }

            })
            if (interstitial.isAdLoaded) {
                // Because the flag is set before the SDK shows the ad, isLoaded returns false and
                // load will request a fresh ad even while this one is on screen.
                adHasBeenShown = true
                adListener.onAdShown(this)
                // The volume is restored in onClosedAd, both by this call's listener and by the
                // one that load registered.
                muteVolume(activity)
                interstitial.show()
            } else {
                onClosedRunnable?.run()
            }
        } else {
            onClosedRunnable?.run()
        }
    }

    override fun load(activity: Activity) {
        // Don't reload an Ad that has already been loaded
        if (adHasBeenShown || !interstitial.isAdLoaded) {
            // Clearing the flag lets isLoaded become true as soon as the SDK reports the new ad.
            // It also lets a pending show-on-load pass show's check.
            adHasBeenShown = false
            interstitial.addClientAdListener(object : ClientAdListener {
                override fun onReceivedAd(view: AbstractAdClientView?) {
                }

                override fun onFailedToReceiveAd(view: AbstractAdClientView?) {
                }

                override fun onClickedAd(view: AbstractAdClientView?) {
                }

                override fun onClosedAd(view: AbstractAdClientView?) {
                    restoreVolume(activity)
                }

                override fun onLoadingAd(view: AbstractAdClientView?, message: String?) {
                    // A show-on-load request is served here with no close runnable. The flag is
                    // reset afterwards so that later loading callbacks do not show the ad again.
                    if (interstitial.isAdLoaded && showInterstitialAdOnLoad) {
                        show(activity, null)
                        showInterstitialAdOnLoad = false
                    }
                }
            })
            interstitial.load()
        }
    }

    /**
     * Both conditions are needed: an ad the SDK still holds as loaded counts only if it has not
     * been displayed yet.
     */
    override fun isLoaded(activity: Activity): Boolean {
        return !adHasBeenShown && interstitial.isAdLoaded
    }

    override fun setShowOnLoad(showOnLoad: Boolean) {
        showInterstitialAdOnLoad = showOnLoad
    }

    override fun resume(context: Context) {
        interstitial.resume()
    }

    override fun pause() {
        interstitial.pause()
    }

    override fun destroy() {
        interstitial.destroy()
    }
}
