/*
 * Coordinates at most one banner and one interstitial across the registered loaders, taking for
 * each kind the first loader that reports it available. Each ad created here gets an
 * InternalAdListener, which forwards events to the caller's listener and drops the held
 * interstitial once it is shown, so the next load builds a new one. Resume, pause and destroy go
 * to whichever ads exist. The enabled flag gates creating, loading and showing.
 */
package com.dralatec.android.ads

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.view.ViewGroup

open class Ads {

    /**
     * Registration order is priority order, because createBanner and createInterstitial take the
     * first loader that reports availability.
     */
    private val adLoaders: MutableList<AdLoader> = ArrayList()

    private var adBanner: AdBanner? = null

    private var adInterstitial: AdInterstitial? = null

    /**
     * Checked before creating, loading or showing; switching it off does not remove ads already
     * held.
     */
    private var enabled: Boolean = true

    private var adListener: AdListener = NoOpAdListener

    fun addAdsLoader(adLoader: AdLoader) {
        adLoaders.add(adLoader)
    }

    fun setAdListener(listener: AdListener) {
        adListener = listener
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun resume(context: Context) {
        adBanner?.resume(context)
        adInterstitial?.resume(context)
    }

    fun pause() {
        adBanner?.pause()
        adInterstitial?.pause()
    }

    fun destroy() {
        adBanner?.destroy()
        adBanner = null

        adInterstitial?.destroy()
        adInterstitial = null
    }

    /**
     * Only one banner exists at a time, so a second call while one is held does nothing, even with
     * another layout. If no loader offers banners, adBanner stays null and the next call tries
     * again.
     */
    open fun showBannerAd(activity: Activity, bannerAdLayout: ViewGroup) {
        if (enabled && adBanner == null) {
            adBanner = createBanner(activity)
            adBanner?.show(bannerAdLayout)
        }
    }

    private fun createBanner(activity: Activity): AdBanner? {
        return adLoaders.firstOrNull { it.isBannerAdAvailable() }
            ?.createBannerAd(activity)
            ?.apply {
                // Inside apply this sets the new ad's own listener property, not this class's
                // adListener field.
                adListener = InternalAdListener()
            }
    }

    /**
     * Removes, destroys and then forgets the banner so that showBannerAd can create a fresh one.
     */
    fun removeBannerAd(layout: ViewGroup) {
        adBanner?.let {
            it.remove(layout)
            it.destroy()
            adBanner = null
        }
    }

    /**
     * Reuses the held interstitial if there is one, otherwise creates one, then asks it to load.
     */
    open fun loadInterstitial(activity: Activity) {
        if (enabled) {
            if (enabled && adInterstitial == null) {
                adInterstitial = createInterstitial(activity)
            }
            if (enabled && adInterstitial != null) {
                adInterstitial?.load(activity)
            }
        }
    }

    private fun createInterstitial(activity: Activity): AdInterstitial? {
        return adLoaders.firstOrNull { it.isInterstitialAdAvailable() }
            ?.createInterstitialAd(activity)
            ?.apply {
                adListener = InternalAdListener()
            }
    }

    /**
     * Drops the reference without calling destroy, so the next load creates a new interstitial.
     */
    fun destroyInterstitial() {
        adInterstitial = null
    }

    open fun showInterstitialAd(activity: Activity): Boolean {
        return showInterstitialAd(activity, null)
    }

    /**
     * Returns true only when an interstitial was already loaded and the runnable was passed on to
     * its show. Otherwise it starts a load for later and runs the runnable straight away, so the
     * caller continues either way.
     */
    open fun showInterstitialAd(activity: Activity, runnable: Runnable?): Boolean {
        if (enabled && adInterstitial?.isLoaded(activity) == true) {
            adInterstitial?.show(activity, runnable)
            return true
        }

        if (enabled) {
            loadInterstitial(activity)
        }
        runnable?.run()
        return false
    }

    fun loadAndShowInterstitialAd(activity: Activity) {
        // When nothing was ready, the call above has just started a load, and this flag asks that
        // ad to show itself once loading finishes. With no interstitial loader, adInterstitial is
        // null and nothing happens.
        if (!showInterstitialAd(activity, null)) {
            adInterstitial?.setShowOnLoad(true)
        }
    }

    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    fun getAppInstallationTime(context: Context): Long {
        try {
            return context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            return 0
        }

    }

    inner class InternalAdListener : AdListener {
        override fun onAdShown(ad: Ad) {
            adListener.onAdShown(ad)
            // Clearing a shown interstitial makes the next loadInterstitial build a new ad instead
            // of reusing this one.
            if (ad is AdInterstitial) {
                adInterstitial = null
            }
        }

        override fun onAdClicked(ad: Ad) {
            adListener.onAdClicked(ad)
        }
    }

    interface AdListener {
        fun onAdShown(ad: Ad)

        fun onAdClicked(ad: Ad)
    }

    /**
     * Default listener, so events have somewhere to go before setAdListener is called.
     */
    object NoOpAdListener : AdListener {
        override fun onAdShown(ad: Ad) {
            // no-op
        }

        override fun onAdClicked(ad: Ad) {
            // no-op
        }
    }
}
