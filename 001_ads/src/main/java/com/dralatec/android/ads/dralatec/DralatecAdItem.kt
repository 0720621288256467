/*
 * Describes one ad entry and derives display settings from its options. An unknown or missing
 * scale type name falls back to FIT_CENTER.
 */
package com.dralatec.android.ads.dralatec

import android.widget.ImageView

/**
 * An ad item that may be rendered. To render use [AdLoader] createBannerAd().
 */
data class DralatecAdItem(
    val key: String,
    val type: String,
    val version: Int,
    val weight: Float,
    val imageWidth: Float,
    val imageHeight: Float,
    val imageUrl: String,
    val clickUrl: String,
    val languages: List<String>,
    val options: DralatecAdOptions?
) {

    val scaleType: ImageView.ScaleType
        get() = when (options?.scaleType) {
            "centerInside" -> ImageView.ScaleType.CENTER_INSIDE
            "fitCenter" -> ImageView.ScaleType.FIT_CENTER
            "centerCrop" -> ImageView.ScaleType.CENTER_CROP
            else -> ImageView.ScaleType.FIT_CENTER
        }

    /**
     * Replaces every {language} with the first listed language; for languages ["de", "fr"],
     * ".../{language}/" becomes ".../de/", and an empty list gives "en".
     */
    val clickUrlWithLanguage
        get() = clickUrl.replace("{language}", languages.firstOrNull() ?: "en")

    companion object {
        val TYPE_BANNER = "banner"
        val TYPE_INTERSTITIAL = "interstitial"
    }
}
