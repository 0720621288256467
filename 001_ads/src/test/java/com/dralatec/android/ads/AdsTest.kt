/*
 * Robolectric tests of Ads with the Admob, Epom and AdinCube loaders, with a RecordingAdListener
 * collecting the ads that report shown and clicked. Loads and impressions arrive as tasks posted
 * to the main looper, so each check runs waitFor first, and interstitial dialogs are found through
 * ShadowDialog. The tests fix which loader serves a banner, when interstitials load, show and run
 * their close runnable, the muting of music while one is open, the enabled switch, and the
 * forwarding of lifecycle calls.
 */
package com.dralatec.android.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.media.AudioManager
import android.view.ViewGroup
import android.widget.FrameLayout
import com.adclient.android.sdk.nativeads.view.SmartBannerAdView
import com.adincube.sdk.BannerView
import com.dralatec.android.ads.adincube.AdInterstitialAdinCube
import com.dralatec.android.ads.adincube.AdinCubeAdLoader
import com.dralatec.android.ads.admob.AdmobAdLoader
import com.dralatec.android.ads.epom.AdBannerEpom
import com.dralatec.android.ads.epom.EpomAdLoader
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity, layout,
     * listener and Ads; setup() takes the activity through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = FrameLayout(activity)
    private val listener = RecordingAdListener()
    private val ads = Ads().apply { setAdListener(listener) }
    /**
     * The music stream volume is read to check that an open interstitial mutes it and that closing
     * restores it.
     */
    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Test
    fun bannerComesFromTheFirstAvailableLoaderOnceUntilRemoved() {
        // With no unit ids Admob serves nothing, so the banner has to come from Epom, the second
        // loader, not from AdinCube.
        ads.addAdsLoader(AdmobAdLoader(null, null))
        ads.addAdsLoader(EpomAdLoader("banner", "interstitial"))
        ads.addAdsLoader(AdinCubeAdLoader("key"))

        ads.showBannerAd(activity, layout)
        // A second show while a banner is present must not add another view.
        ads.showBannerAd(activity, layout)
        assertEquals(1, layout.childCount)
        val bannerView = layout.getChildAt(0) as SmartBannerAdView
        // The Epom banner reports its impression from a task posted to the main looper, so the
        // looper must run first.
        waitFor { listener.shown.isNotEmpty() }
        bannerView.performClick()
        assertTrue(listener.shown.single() is AdBannerEpom)
        assertSame(listener.shown.single(), listener.clicked.single())

        ads.removeBannerAd(layout)
        assertEquals(0, layout.childCount)
        // After removal, a click on the detached view must not be reported.
        bannerView.performClick()
        assertEquals(1, listener.clicked.size)

        ads.showBannerAd(activity, layout)
        // Showing again builds a new view, not the removed one.
        assertNotSame(bannerView, layout.getChildAt(0))
    }

    @Test
    fun interstitialShowsOnlyWhenLoadedElseStartsALoadAndRunsTheRunnable() {
        ads.addAdsLoader(AdinCubeAdLoader("key"))
        var closed = 0

        // Nothing is loaded, so show returns false and runs the runnable at once; the later
        // successful show relies on this call having started a load.
        assertFalse(ads.showInterstitialAd(activity) { closed++ })
        assertEquals(1, closed)
        waitFor { true }
        // After destroyInterstitial, a failed show must still start a fresh load.
        ads.destroyInterstitial()
        assertFalse(ads.showInterstitialAd(activity) { closed++ })
        assertEquals(2, closed)
        waitFor { true }

        assertTrue(ads.showInterstitialAd(activity) { closed++ })
        // While the dialog is open the runnable has not run; it runs only after the dismiss.
        assertEquals(2, closed)
        clickAd(ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { closed == 3 }
        assertTrue(listener.shown.single() is AdInterstitialAdinCube)
        assertSame(listener.shown.single(), listener.clicked.single())
    }

    @Test
    fun loadAndShowShowsOnLoadAndAShownInterstitialIsRebuiltForTheNextLoad() {
        ads.addAdsLoader(EpomAdLoader("banner", "interstitial"))

        ads.loadAndShowInterstitialAd(activity)
        // The load has not finished yet, so no dialog exists until the looper runs.
        assertNull(ShadowDialog.getLatestDialog())
        waitFor { listener.shown.size == 1 }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        ads.loadInterstitial(activity)
        waitFor { true }
        var closed = false
        assertTrue(ads.showInterstitialAd(activity) { closed = true })
        clickAd(ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { closed }
        // The ad shown on load and the one shown after the next load are different objects, so a
        // shown interstitial is rebuilt.
        assertNotSame(listener.shown[0], listener.shown[1])
        assertSame(listener.shown[1], listener.clicked.single())
    }

    private fun clickAd(dialog: Dialog) {
        // The stub dialogs set a single view as their content, so the ad is the first child of the
        // content frame.
        dialog.window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
    }

    @Test
    fun adinCubeAndEpomInterstitialsShowOncePerLoadMutedUntilClosedAndOnLoadWhenAsked() {
        for (loader in listOf(AdinCubeAdLoader("key"), EpomAdLoader("banner", "interstitial"))) {
            // Volume starts at 7 so that 0 while shown and 7 after close are both visible.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0)
            val interstitial = loader.createInterstitialAd(activity)
            interstitial.load(activity)
            waitFor { interstitial.isLoaded(activity) }
            var closed = 0
            val dialogs = ShadowDialog.getShownDialogs().size

            interstitial.show(activity) { closed++ }
            assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
            // The load was used by the first show, so a second show runs its runnable at once and
            // the ad is no longer loaded.
            interstitial.show(activity) { closed++ }
            assertEquals(1, closed)
            assertFalse(interstitial.isLoaded(activity))
            ShadowDialog.getLatestDialog().dismiss()
            waitFor { closed == 2 }
            assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC))

            // The dialog count was taken before the first show, so plus two means the first dialog
            // and one opened by the load itself.
            interstitial.setShowOnLoad(true)
            interstitial.load(activity)
            waitFor { ShadowDialog.getShownDialogs().size == dialogs + 2 }
            ShadowDialog.getLatestDialog().dismiss()
            waitFor { true }
            // Closing an ad shown on load runs no runnable, so closed stays at 2.
            assertEquals(2, closed)
        }
    }

    @Test
    fun epomShowWithoutAnAdRunsTheRunnableOnceAndNotAgainOnALaterClose() {
        val interstitial = EpomAdLoader("banner", "interstitial").createInterstitialAd(activity)
        var closed = 0
        interstitial.show(activity) { closed++ }
        assertEquals(1, closed)

        interstitial.load(activity)
        waitFor { interstitial.isLoaded(activity) }
        // Showing with a null runnable and closing must not run the runnable given to the earlier
        // failed show.
        interstitial.show(activity, null)
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { true }
        assertEquals(1, closed)
    }

    @Test
    fun adinCubeBannerReportsShownAndClicked() {
        ads.addAdsLoader(AdinCubeAdLoader("key"))
        ads.showBannerAd(activity, layout)
        waitFor { listener.shown.isNotEmpty() }
        layout.getChildAt(0).performClick()
        // AdinCube's banner is its own BannerView, and the click goes through that view.
        assertTrue(layout.getChildAt(0) is BannerView)
        assertSame(listener.shown.single(), listener.clicked.single())
    }

    @Test
    fun admobServesOnlyTheTypesThatHaveAUnitId() {
        // Admob with only an interstitial unit id gives no banner, and its show fails but still
        // runs the runnable.
        val interstitialOnly = Ads().apply { addAdsLoader(AdmobAdLoader(null, "interstitial-unit")) }
        interstitialOnly.showBannerAd(activity, layout)
        assertEquals(0, layout.childCount)
        var closed = false
        assertFalse(interstitialOnly.showInterstitialAd(activity) { closed = true })
        assertTrue(closed)

        ads.addAdsLoader(AdmobAdLoader("banner-unit", null))
        ads.showBannerAd(activity, layout)
        assertTrue(layout.getChildAt(0) is AdView)
        // With only a banner unit id, the interstitial show fails.
        assertFalse(ads.showInterstitialAd(activity))
    }

    @Test
    fun disabledAdsNeitherShowNorLoad() {
        ads.addAdsLoader(EpomAdLoader("banner", "interstitial"))
        ads.setEnabled(false)
        var closed = false

        ads.showBannerAd(activity, layout)
        ads.loadAndShowInterstitialAd(activity)
        // While disabled, show still runs the runnable, but nothing is shown or loaded.
        assertFalse(ads.showInterstitialAd(activity) { closed = true })
        waitFor { true }
        assertTrue(closed)
        assertEquals(0, layout.childCount)
        assertNull(ShadowDialog.getLatestDialog())
        ads.setEnabled(true)
        // Re-enabling doesn't bring back a load skipped while disabled.
        assertFalse(ads.showInterstitialAd(activity))
    }

    @Test
    fun lifecycleReachesTheCurrentAds() {
        val events = mutableListOf<String>()
        // A hand-made loader whose ads only record lifecycle calls, so the order of forwarding can
        // be checked.
        ads.addAdsLoader(object : AdLoader {
            override fun isBannerAdAvailable() = true
            override fun createBannerAd(activity: Activity) = object : AdBanner {
                override var adListener: Ads.AdListener = Ads.NoOpAdListener
                override fun show(layout: ViewGroup) {}
                override fun remove(layout: ViewGroup) {}
                override fun resume(context: Context) { events.add("banner resume") }
                override fun pause() { events.add("banner pause") }
                override fun destroy() { events.add("banner destroy") }
            }
            override fun isInterstitialAdAvailable() = true
            override fun createInterstitialAd(activity: Activity) = object : AdInterstitialBase() {
                override var adListener: Ads.AdListener = Ads.NoOpAdListener
                override fun load(activity: Activity) {}
                override fun isLoaded(activity: Activity) = false
                override fun show(activity: Activity, onClosedRunnable: Runnable?) {}
                override fun setShowOnLoad(showOnLoad: Boolean) {}
                override fun resume(context: Context) { events.add("interstitial resume") }
                override fun pause() { events.add("interstitial pause") }
                override fun destroy() { events.add("interstitial destroy") }
            }
        })
        ads.showBannerAd(activity, layout)
        ads.loadInterstitial(activity)

        ads.resume(activity)
        ads.pause()
        ads.destroy()
        // The expected list ends with the destroys, so a resume after destroy must reach no ad.
        ads.resume(activity)

        assertEquals(listOf("banner resume", "interstitial resume", "banner pause", "interstitial pause",
            "banner destroy", "interstitial destroy"), events)
    }

    @Test
    fun installationTimeComesFromThePackageInfo() {
        // Robolectric's package info is changed so that getAppInstallationTime has a known
        // firstInstallTime to return.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .firstInstallTime = 1_600_000_000_000L

        assertEquals(1_600_000_000_000L, ads.getAppInstallationTime(activity))
    }
}
