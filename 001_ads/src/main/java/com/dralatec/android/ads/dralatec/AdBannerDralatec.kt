/*
 * Shows the banner ad that DralatecAdDownloader reports as loaded as an ImageView that fills the
 * given layout, and reports the show and each click to adListener. It keeps the view it added so
 * that remove can take it away again; resume, pause and destroy do nothing.
 */
package com.dralatec.android.ads.dralatec

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.widget.ImageView
import com.dralatec.android.ads.AdBanner
import com.dralatec.android.ads.Ads

/**
 * Shows the image of a synced banner ad, scaled by its scaleType, on the given background colour.
 * A click reports the click and opens the ad's click URL.
 */
class AdBannerDralatec(private val backgroundColor: Int) : AdBanner {

    override var adListener: Ads.AdListener = Ads.NoOpAdListener

    private var adView: ImageView? = null

    override fun show(layout: ViewGroup) {
        // With no banner loaded, show returns before it adds a view or calls onAdShown, so the
        // layout is left as it was.
        val ad = DralatecAdDownloader.getLoadedBannerAd() ?: return
        val context = layout.context
        val view = ImageView(context)
        view.setBackgroundColor(backgroundColor)
        view.scaleType = ad.scaleType
        // If the cached file can't be decoded, BitmapFactory gives null and only the background
        // colour shows.
        view.setImageBitmap(BitmapFactory.decodeFile(DralatecAdDownloader.getImageFor(ad).absolutePath))
        view.setOnClickListener {
            adListener.onAdClicked(this)
            // The loader test expects an English ad's click URL to come out as ...?lang=en here.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ad.clickUrlWithLanguage)))
        }
        layout.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Only the last view is kept, so after two shows remove detaches the second one only.
        adView = view
        adListener.onAdShown(this)
    }

    override fun remove(layout: ViewGroup) {
        layout.removeView(adView)
        adView = null
    }

    @Suppress("EmptyMethod")
    override fun resume(context: Context) {
    }

    @Suppress("EmptyMethod")
    override fun pause() {
    }

    @Suppress("EmptyMethod")
    override fun destroy() {
    }
}
