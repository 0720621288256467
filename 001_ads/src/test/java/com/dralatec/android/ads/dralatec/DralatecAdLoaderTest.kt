/*
 * Robolectric tests of DralatecAdLoader against a local HttpServer that serves byte arrays from
 * files, counts requests per path, can hold each request on gate, and can drop a response halfway.
 * A loader syncs on construction with no further call, so each test serves an ads.json and the
 * images, builds a loader and waits until images land in the cache folder dralatecAds. The tests
 * cover image paths by language, versioned cache names, weighted picks, when a sync is retried,
 * removal of old images, and the banner and interstitial views.
 */
package com.dralatec.android.ads.dralatec

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dralatec.android.ads.Ads
import com.dralatec.android.ads.ErrorListener
import com.dralatec.android.ads.R
import com.dralatec.android.ads.RecordingAdListener
import com.dralatec.android.ads.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO

/**
 * The Dralatec ad server is a static file host: a local HTTP server stands for it.
 */
@RunWith(RobolectricTestRunner::class)
class DralatecAdLoaderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The loader's cache folder, which holds images named key_vVERSION_LANGUAGE.ext as well as
     * ads.json and preferences.json.
     */
    private val adsDir = File(activity.cacheDir, "dralatecAds")
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val requests = ConcurrentHashMap<String, AtomicInteger>()
    private val cutOff = ConcurrentHashMap.newKeySet<String>()
    /**
     * Port 0 lets the system pick a free port, which host then reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            requests.getOrPut(path) { AtomicInteger() }.incrementAndGet()
            // A non-null gate holds every request until the test counts it down, so a listener can
            // be attached before the first answer.
            gate?.await()
            val body = files[path]
            if (path in cutOff) {
                // Half the body, then the connection drops.
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.apply { write(body!!, 0, body.size / 2); flush() }
                throw IllegalStateException("cut off")
            }
            // A missing file gets a 404, and a length of -1 means no body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        start()
    }
    private val host = "http://127.0.0.1:${server.address.port}"
    private val dataUrl = "$host/data/ads.json"

    @Volatile
    private var gate: CountDownLatch? = null

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * A real 40x20 PNG, so the served bytes decode as an image.
     */
    private val png = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Every item has version 2, so cached names carry _v2; clickUrl keeps a {language}
     * placeholder, and options is JSON null unless a test passes an object.
     */
    private fun item(key: String, type: String, imageUrl: String, languages: String, weight: Int = 1, options: String = "null") =
        """{"key": "$key", "type": "$type", "version": 2, "weight": $weight, "imageWidth": 320,
           "imageHeight": 50, "imageUrl": "$imageUrl", "clickUrl": "$host/click?lang={language}",
           "languages": [$languages], "options": $options}"""

    private fun serveAds(vararg items: String) {
        // The items are joined into a JSON array at the path that dataUrl points to.
        files["/data/ads.json"] = items.joinToString(",", "[", "]").toByteArray()
    }

    @Test
    fun syncedBannerShowsThroughAdsAndAClickOpensItsUrl() {
        // "img/banner.png" for English is fetched as /data/img/banner_en.png and cached as
        // banner_v2_en.png; the absolute URL becomes /abs/full_en.jpg.
        serveAds(
            item("banner", "banner", "img/banner.png", "\"de\", \"en\"", options = """{"scaleType": "centerCrop"}"""),
            item("french", "banner", "img/french.png", "\"fr\""),
            item("full", "interstitial", "$host/abs/full.jpg", "\"en\""))
        files["/data/img/banner_en.png"] = png
        files["/data/img/french_fr.png"] = png
        files["/abs/full_en.jpg"] = png

        val loader = DralatecAdLoader(activity, dataUrl)
        // The sync runs in the background, so nothing is available just after construction.
        assertFalse(loader.isBannerAdAvailable())
        waitFor { loader.isBannerAdAvailable() && loader.isInterstitialAdAvailable() }
        assertTrue(File(adsDir, "banner_v2_en.png").exists())
        assertTrue(File(adsDir, "full_v2_en.jpg").exists())
        // The French-only ad's image is never fetched under Robolectric's default English locale.
        assertNull(requests["/data/img/french_fr.png"])

        val listener = RecordingAdListener()
        val layout = FrameLayout(activity)
        Ads().apply {
            setAdListener(listener)
            addAdsLoader(loader)
            showBannerAd(activity, layout)
        }
        val bannerView = layout.getChildAt(0) as ImageView
        // The background comes from the loader and the scale type from the item's options.
        assertEquals(loader.bannerAdBackgroundColor, (bannerView.background as ColorDrawable).color)
        assertEquals(ImageView.ScaleType.CENTER_CROP, bannerView.scaleType)
        assertTrue(bannerView.drawable != null)
        bannerView.performClick()
        assertSame(listener.shown.single(), listener.clicked.single())
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("$host/click?lang=en", opened.dataString)
    }

    @Test
    fun failedSyncReachesTheErrorListenerAndRetriesAtOnceWhileASuccessfulOneWaitsADay() {
        // The gate keeps ads.json from being answered until the error listener is set.
        gate = CountDownLatch(1)
        val errors = mutableListOf<Throwable>()
        DralatecAdLoader(activity, dataUrl).setErrorListener(object : ErrorListener {
            override fun onError(e: Throwable) {
                errors.add(e)
            }
        })
        gate!!.countDown()
        waitFor { errors.isNotEmpty() }
        // No ads.json is served, so the 404 reaches the listener as a FileNotFoundException.
        assertTrue(errors.single() is FileNotFoundException)
        // A failed sync leaves lastSyncTime at 0, so the next loader syncs again at once.
        waitFor { File(adsDir, "preferences.json").readText().contains("\"lastSyncTime\":0") }

        serveAds(item("banner", "banner", "banner.png", "\"en\""))
        files["/data/banner_en.png"] = png
        val loader = DralatecAdLoader(activity, dataUrl)
        waitFor { loader.isBannerAdAvailable() }
        // The second loader's sync is the second request for ads.json.
        assertEquals(2, requests["/data/ads.json"]!!.get())
        waitFor { !File(adsDir, "preferences.json").readText().contains("\"lastSyncTime\":0") }

        // A loader made right after a successful sync does not fetch; the sleep gives it time to
        // show that no request is made.
        DralatecAdLoader(activity, dataUrl)
        Thread.sleep(300)
        assertEquals(2, requests["/data/ads.json"]!!.get())
        assertEquals(1, errors.size)
    }

    @Test
    fun anImageCutOffMidDownloadIsNotKeptAndNotServed() {
        gate = CountDownLatch(1)
        serveAds(item("banner", "banner", "banner.png", "\"en\""))
        files["/data/banner_en.png"] = png
        // The image response is cut off halfway, so the download fails.
        cutOff.add("/data/banner_en.png")
        val errors = mutableListOf<Throwable>()
        val loader = DralatecAdLoader(activity, dataUrl)
        loader.setErrorListener(object : ErrorListener {
            override fun onError(e: Throwable) {
                errors.add(e)
            }
        })
        gate!!.countDown()
        waitFor { errors.isNotEmpty() }

        // The partial download is not left under the image's cache name, and no banner is offered.
        assertFalse(File(adsDir, "banner_v2_en.png").exists())
        assertFalse(loader.isBannerAdAvailable())
    }

    @Test
    fun imagesOlderThanAWeekAreDeletedAndPicksFollowTheWeights() {
        adsDir.mkdirs()
        val day = 24L * 60 * 60 * 1000
        val old = File(adsDir, "old_v1_en.png").apply { writeBytes(png) }
        // Eight days old is past the week limit, and six days is within it.
        old.setLastModified(System.currentTimeMillis() - 8 * day)
        val recent = File(adsDir, "recent_v1_en.png").apply { writeBytes(png) }
        recent.setLastModified(System.currentTimeMillis() - 6 * day)
        // Weights 0, 3 and 0 leave "heavy" as the only possible pick, so all 20 picks must be it.
        serveAds(
            item("zero", "banner", "zero.png", "\"en\"", weight = 0),
            item("heavy", "banner", "heavy.png", "\"en\"", weight = 3),
            item("last", "banner", "last.png", "\"en\"", weight = 0))
        for (key in listOf("zero", "heavy", "last")) files["/data/${key}_en.png"] = png

        val loader = DralatecAdLoader(activity, dataUrl)
        // "last" is the final item, and waiting for its image means the sync has finished.
        waitFor { loader.isBannerAdAvailable() && File(adsDir, "last_v2_en.png").exists() }

        assertFalse(old.exists())
        assertTrue(recent.exists())
        assertTrue(File(adsDir, "ads.json").exists())
        repeat(20) { assertEquals("heavy", DralatecAdDownloader.getLoadedBannerAd()!!.key) }
    }

    private fun syncInterstitial(options: String, image: ByteArray = png): DralatecAdLoader {
        serveAds(item("full", "interstitial", "full.png", "\"en\"", options = options))
        files["/data/full_en.png"] = image
        val loader = DralatecAdLoader(activity, dataUrl)
        waitFor { loader.isInterstitialAdAvailable() }
        return loader
    }

    /**
     * The theme resource id is read from the dialog's context wrapper.
     */
    private fun themeOf(dialog: AlertDialog) = (dialog.context as ContextThemeWrapper).themeResId

    @Test
    fun translucentInterstitialShowsFullScreenWithACloseButtonAndATapOutsideCloses() {
        // Translucent with padding gives the AdDialog theme, a full-width window and a close
        // button, and a tap on the container outside the ad closes it.
        val loader = syncInterstitial("""{"scaleType": "fitCenter", "padding": 8, "translucent": true}""")
        val listener = RecordingAdListener()
        val ads = Ads().apply {
            setAdListener(listener)
            addAdsLoader(loader)
            loadInterstitial(activity)
        }
        // Show is called until it succeeds, since it returns false until the interstitial is
        // loaded.
        waitFor { ads.showInterstitialAd(activity) }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(R.style.AdDialog, themeOf(dialog))
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
        assertTrue(listener.shown.single() is AdInterstitialDralatec)
        assertTrue(dialog.findViewById<ImageView>(R.id.ad)!!.drawable != null)
        assertTrue(dialog.findViewById<ImageView>(R.id.close)!!.drawable is CloseDrawable)
        (dialog.findViewById<ImageView>(R.id.ad)!!.parent as ViewGroup).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun opaqueInterstitialRunsTheRunnableOnCloseAndATapOnTheAdOpensItsUrl() {
        // translucent false gives the Opaque theme, and a null padding is accepted.
        val loader = syncInterstitial("""{"scaleType": "centerInside", "padding": null, "translucent": false}""")
        val interstitial = loader.createInterstitialAd(activity)
        val listener = RecordingAdListener()
        interstitial.adListener = listener
        interstitial.load(activity)
        waitFor { interstitial.isLoaded(activity) }
        var closed = 0

        interstitial.show(activity) { closed++ }
        val first = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(R.style.AdDialog_Opaque, themeOf(first))
        first.findViewById<ImageView>(R.id.close)!!.performClick()
        waitFor { closed == 1 }

        // The same interstitial shows again with no new load, and a tap on the ad closes it and
        // opens the click URL.
        interstitial.show(activity) { closed++ }
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ImageView>(R.id.ad)!!.performClick()
        waitFor { closed == 2 }
        assertEquals(2, listener.shown.size)
        assertSame(interstitial, listener.clicked.single())
        assertEquals("$host/click?lang=en", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun anUndecodableInterstitialImageIsNeitherLoadedNorShownOnLoad() {
        // As on a device, data that isn't an image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val interstitial = syncInterstitial("null", "not an image".toByteArray()).createInterstitialAd(activity)
        interstitial.setShowOnLoad(true)
        interstitial.load(activity)
        // The sleep and the looper run give the failed load time to finish before the checks.
        Thread.sleep(300)
        waitFor { true }

        assertFalse(interstitial.isLoaded(activity))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun centerCropInterstitialFillsTheSpaceInsideItsPadding() {
        val interstitial = syncInterstitial("""{"scaleType": "centerCrop", "padding": 8}""").createInterstitialAd(activity)
        interstitial.load(activity)
        waitFor { interstitial.isLoaded(activity) }
        interstitial.show(activity, null)
        waitFor { true }

        val adView = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<ImageView>(R.id.ad)!!
        val container = adView.parent as ViewGroup
        // Padding is given in dp and turned into pixels; at density 2, 8 dp is 16 px, so a
        // container 400 px wide leaves the ad 368 px.
        val padding = (8 * activity.resources.displayMetrics.density).toInt()
        assertEquals(container.width - 2 * padding, adView.width)
        assertEquals(container.height - 2 * padding, adView.height)
    }
}
