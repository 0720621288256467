/*
 * Downloads a list of ads and their images into the app's cache directory and picks one ready ad
 * to show. init must run first, because it sets the data URL, the cache directory, the preferences
 * file and the user's locale languages that every other call reads. sync downloads ads.json on a
 * background thread at most once a day and swaps it in under a lock on the file. It then deletes
 * expired images, fetches missing ones and records in preferences whether a banner and an
 * interstitial ad are ready. The getters keep only ads whose image file exists and choose one at
 * random by weight.
 */
package com.dralatec.android.ads.dralatec

import android.content.Context
import androidx.core.os.ConfigurationCompat
import com.dralatec.android.ads.CachedPreferences
import com.dralatec.android.ads.ErrorListener
import com.dralatec.android.ads.NoOpErrorListener
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.net.URL

object DralatecAdDownloader {
    internal const val PREFERENCE_LAST_SYNC_TIME = "lastSyncTime"

    private const val PREFERENCE_LOADED_BANNER_AD = "loadedBannerAd"
    private const val PREFERENCE_LOADED_INTERSTITIAL_AD = "loadedInterstitialAd"

    /**
     * One day in milliseconds, 86,400,000.
     */
    private const val DAY = 24L * 60L * 60L * 1000L
    private const val SYNC_MIN_WAIT_MILLIS = DAY
    /**
     * Images and temporary files older than seven days are deleted by deleteOldFiles.
     */
    private const val MAX_CACHE_AGE_MILLIS = 7L * DAY

    private const val TIMEOUT_DEFAULT = 10_000

    var errorListener: ErrorListener = NoOpErrorListener

    /**
     * Set only by init; reading any of these lateinit fields before init throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var adsJsonFile: File
    internal lateinit var preferences: CachedPreferences
    private lateinit var adsDir: File
    private lateinit var supportedLanguages: List<String>
    internal lateinit var dataUrl: String

    fun init(context: Context, dataUrl: String) {
        this.dataUrl = dataUrl
        adsDir = File(context.cacheDir, "dralatecAds")
        adsDir.mkdirs()

        preferences = CachedPreferences(File(adsDir, "preferences.json"))
        adsJsonFile = File(adsDir, "ads.json")

        // Load preferred languages, sorted by priority
        val locales = ConfigurationCompat.getLocales(context.resources.configuration)
        // Keeps locale priority order and drops repeated languages at their first place, so en-US,
        // en-GB, de-DE gives [en, de].
        supportedLanguages = (0 until locales.size())
                .map { locales[it] }
                .map { it.language }
                .distinct()
    }

    fun sync() {
        // The timestamp is read and written under one lock and stamped before downloading, so a
        // second caller, even during a running download, sees a recent time and returns.
        synchronized(this) {
            val lastSyncTime = preferences.getLong(PREFERENCE_LAST_SYNC_TIME, 0L)
            val millisSinceLastSync = System.currentTimeMillis() - lastSyncTime
            if (millisSinceLastSync < SYNC_MIN_WAIT_MILLIS) {
                return // Already downloading or sync is not necessary yet.
            }

            preferences.putLong(PREFERENCE_LAST_SYNC_TIME, System.currentTimeMillis()).save()
        }

        // On any failure the timestamp is reset to 0 so the next sync retries at once; the finally
        // block recomputes the ready flags whether or not the download worked.
        Thread {
            try {
                // Download ads.json file.
                val adsJsonFileTmp = File(adsJsonFile.absolutePath + ".tmp")
                val connection = URL(dataUrl).openConnection()
                connection.connectTimeout = TIMEOUT_DEFAULT
                connection.readTimeout = TIMEOUT_DEFAULT
                connection.getInputStream().use { input -> FileOutputStream(adsJsonFileTmp).use { input.copyTo(it) } }
                // Same lock as readSupportedAds, so a parse never overlaps the delete-and-rename.
                synchronized(adsJsonFile) {
                    if (adsJsonFile.exists()) {
                        adsJsonFile.delete()
                    }
                    adsJsonFileTmp.renameTo(adsJsonFile)
                }

                val supportedAds = readSupportedAds()

                deleteOldFiles()
                updateLoadedPreferences()

                downloadImages(supportedAds)
            } catch (e: Throwable) {
                preferences.putLong(PREFERENCE_LAST_SYNC_TIME, 0L).save()
                errorListener.onError(e)
            } finally {
                updateLoadedPreferences()
            }
        }.start()
    }

    internal fun updateLoadedPreferences() {
        val readyToServeBannerAd = isReadyToServeAd(DralatecAdItem.TYPE_BANNER)
        val readyToServeInterstitialAd = isReadyToServeAd(DralatecAdItem.TYPE_INTERSTITIAL)
        preferences.putBoolean(PREFERENCE_LOADED_BANNER_AD, readyToServeBannerAd).save()
        preferences.putBoolean(PREFERENCE_LOADED_INTERSTITIAL_AD, readyToServeInterstitialAd).save()
    }

    /**
     * Reads the flag cached by updateLoadedPreferences and does not parse ads.json.
     */
    fun hasLoadedBannerAd(): Boolean = preferences.getBoolean(PREFERENCE_LOADED_BANNER_AD, false)

    fun hasLoadedInterstitialAd(): Boolean = preferences.getBoolean(PREFERENCE_LOADED_INTERSTITIAL_AD, false)

    /**
     * Parses ads.json on every call and returns null when no banner image is on disk.
     */
    fun getLoadedBannerAd(): DralatecAdItem? = getReadyToServeAds(DralatecAdItem.TYPE_BANNER).takeRandomWeighted()

    fun getLoadedInterstitialAd(): DralatecAdItem? = getReadyToServeAds(DralatecAdItem.TYPE_INTERSTITIAL).takeRandomWeighted()

    fun getImageFor(ad: DralatecAdItem): File = getAdFile(ad)

    internal fun downloadImages(supportedAds: List<DralatecAdItem>) {
        for (ad in supportedAds) {
            val language = getAdLanguage(ad)
            val imageFile = getAdFile(ad, language)
            // The file name holds key, version and language, so a new version or language fetches
            // a new file and an existing one is skipped.
            if (!imageFile.exists()) { // Only download new images.
                val imageUrl = getImageUrl(ad, language)
                val imageConnection = URL(imageUrl).openConnection()
                imageConnection.connectTimeout = TIMEOUT_DEFAULT
                imageConnection.readTimeout = TIMEOUT_DEFAULT
                // Written under a temporary name first, so a download that breaks off leaves no
                // file that counts as ready.
                val imageFileTmp = File(imageFile.absolutePath + ".tmp")
                imageConnection.getInputStream().use { input -> FileOutputStream(imageFileTmp).use { input.copyTo(it) } }
                imageFileTmp.renameTo(imageFile)
            }
        }
    }

    // If an ad has a different asset URL depending on language, we assume that a language be appended before the file extension.
    private fun getImageUrl(ad: DralatecAdItem, language: String? = null): String {
        // Relative paths are resolved against dataUrl up to and including its last slash, so
        // dataUrl ending in ads/data.json with imageUrl img.png gives ads/img.png.
        val imageUrl = if (ad.imageUrl.startsWith("https:") || ad.imageUrl.startsWith("http:")) {
            ad.imageUrl
        } else {
            dataUrl.substring(0, dataUrl.lastIndexOf('/') + 1) + ad.imageUrl
        }

        if (language == null) {
            return imageUrl
        }

        // Inserts the language before the last dot, so banner.png with language de becomes
        // banner_de.png.
        val dotIndex = imageUrl.lastIndexOf(".")
        return imageUrl.substring(0, dotIndex) + '_' + language + imageUrl.substring(dotIndex)
    }

    /**
     * Re-reads and re-parses ads.json on each call.
     */
    private fun isReadyToServeAd(type: String): Boolean = readSupportedAds().any {
        it.type == type && getAdFile(it).exists()
    }

    private fun getReadyToServeAds(type: String): List<DralatecAdItem> = readSupportedAds().filter {
        it.type == type && getAdFile(it).exists()
    }

    // Reads the last downloaded ads.json file and returns all items with supported languages.
    internal fun readSupportedAds(): List<DralatecAdItem> {
        if (!adsJsonFile.exists()) {
            return emptyList()
        }

        // Gson returns null for an empty file, which the safe call at the return turns into an
        // empty list.
        val ads = synchronized(adsJsonFile) {
            val gson = Gson()
            adsJsonFile.inputStream().reader().use { gson.fromJson(it, DralatecAdItems::class.java) }
        }

        return ads?.filterSupportedAds() ?: emptyList()
    }

    internal fun deleteOldFiles() {
        // Files ending in .json, meaning ads.json and preferences.json, are never deleted;
        // everything else, including stale .tmp files, expires by age.
        for (file in adsDir.listFiles()) {
            if (!file.name.endsWith(".json") && file.hasExpired()) {
                file.delete()
            }
        }
    }

    /**
     * Age is measured from the file's last-modified time.
     */
    private fun File.hasExpired() = (System.currentTimeMillis() - lastModified()) > MAX_CACHE_AGE_MILLIS

    private fun getAdFile(ad: DralatecAdItem): File = getAdFile(ad, getAdLanguage(ad))

    private fun getAdFile(ad: DralatecAdItem, language: String?): File = File(adsDir, createAdFileName(ad, language))

    private fun createAdFileName(ad: DralatecAdItem, language: String?): String {
        val fileExtension = ad.imageUrl.substring(ad.imageUrl.lastIndexOf(".") + 1)
        // Key summer, version 3, language en and imageUrl pic.png give summer_v3_en.png.
        return "${ad.key}_v${ad.version}_$language.$fileExtension".withoutPathSeparators()
    }

    private fun String.withoutPathSeparators(): String = this
            .replace('/', '_')
            .replace('\\', '_')
            .replace(File.separatorChar, '_')

    /**
     * Each copy keeps only the user's languages, in the user's priority order.
     */
    private fun DralatecAdItems.filterSupportedAds(): List<DralatecAdItem> = this
            .map { it.copy(languages = it.languages.filterSupportedLanguages()) }
            .filter { it.languages.isNotEmpty() } // Filter out ads that don't support one of the user's languages.

    // For an ad to be supported it must offer at least one of several languages the user prefers.
    private fun List<String>.filterSupportedLanguages(): List<String> = supportedLanguages.filter {
        // Iterates supportedLanguages rather than the ad's list, which is what preserves the
        // user's order.
        this.contains(it)
    }

    // Take the most relevant language for the user, given an ad.
    private fun getAdLanguage(ad: DralatecAdItem) = supportedLanguages.firstOrNull {
        ad.languages.contains(it)
    } ?: ad.languages[0]

    /**
     * Weights 1 and 3 give ranges 0..1 and 1..4 with a random value in [0, 4), so 2.5 picks the
     * second ad. A value exactly on a shared bound goes to the earlier ad. An empty list returns
     * null.
     */
    private fun List<DralatecAdItem>.takeRandomWeighted(): DralatecAdItem? {
        var startRange = 0f
        val adsWithRange = this.map {
            val currentStart = startRange
            val currentEnd = startRange + it.weight
            startRange = currentEnd
            (currentStart..currentEnd) to it
        }

        val random = Math.random() * this.sumByDouble { it.weight.toDouble() }

        // If float rounding leaves the random value outside every range, the last ad is returned.
        return adsWithRange.firstOrNull {
            it.first.contains(random)
        }?.second ?: this.lastOrNull()
    }
}
