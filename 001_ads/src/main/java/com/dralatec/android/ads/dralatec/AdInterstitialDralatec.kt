/*
 * Shows a full-screen image ad in a dialog. load fetches an ad item and decodes its image on a
 * worker thread, then calls show on the UI thread if show-on-load was set and decoding worked.
 * show builds an AlertDialog whose theme depends on the ad's translucent option and stretches the
 * dialog's containers to fill the window. A pre-draw listener then sizes and centers the image and
 * puts the close button at its corner. Clicking the close button or the background dismisses the
 * dialog; clicking the image also reports the click and opens a URL.
 */
package com.dralatec.android.ads.dralatec

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.MarginLayoutParams
import android.view.ViewTreeObserver.OnPreDrawListener
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import androidx.appcompat.app.AlertDialog
import com.dralatec.android.ads.Ads
import com.dralatec.android.ads.AdInterstitial
import com.dralatec.android.ads.R

class AdInterstitialDralatec : AdInterstitial {

    override var adListener : Ads.AdListener = Ads.NoOpAdListener
    /**
     * Written by load's worker thread and read by isLoaded, show and the pre-draw listener; ad
     * stays null when no loaded ad item is available.
     */
    var ad: DralatecAdItem? = null
    var bitmap: Bitmap? = null
    /**
     * Only read by the worker thread after decoding, so setShowOnLoad must be called before
     * decoding finishes to have any effect.
     */
    private var showOnLoad = false

    override fun load(activity: Activity) {
        Thread {
            ad = DralatecAdDownloader.getLoadedInterstitialAd()
            if(ad != null) {
                // decodeFile returns null if the file can't be decoded. isLoaded then stays
                // false and nothing is shown.
                bitmap = BitmapFactory.decodeFile(DralatecAdDownloader.getImageFor(ad!!).absolutePath)
                if(showOnLoad && bitmap != null) {
                    // show creates views and a dialog, so it is posted to the UI thread instead of
                    // running on the worker thread.
                    activity.runOnUiThread {
                        show(activity)
                    }
                }
            }
        }.start()
    }

    /**
     * The activity is ignored; this turns true only after load's thread has set both fields.
     */
    override fun isLoaded(activity: Activity): Boolean {
        return ad != null && bitmap != null
    }

    /**
     * Call only when isLoaded is true: the pre-draw listener dereferences bitmap with !!.
     */
    @SuppressLint("InflateParams")
    override fun show(activity: Activity, onClosedRunnable: Runnable?) {
        val layout = LayoutInflater.from(activity).inflate(R.layout.ad_interstitial, null)

        val adView = layout.findViewById<ImageView>(R.id.ad)
        adView.setImageBitmap(bitmap)
        val closeView = layout.findViewById<ImageView>(R.id.close)
        closeView.setImageDrawable(CloseDrawable())

        val dialog = AlertDialog.Builder(activity, getDialogTheme())
            .setView(layout)
            .setOnDismissListener {
                // Runs on every dismissal, whether from the close button, the background or an ad
                // click.
                onClosedRunnable?.run()
            }
            .create()
        dialog.show()
        // HACK to make the dialog full screen
        if(dialog.window != null) {
            // Runs after dialog.show(), once the inflated layout sits inside the window's decor
            // view, so its parent chain can be walked up to it.
            adjustParentViewSizes(adView, dialog.window!!.decorView)
            applyOptions(adView, closeView, layout)
            // Fully transparent, so only the theme and the layout decide what shows around the ad.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        closeView.setOnClickListener {
            dialog.dismiss()
        }
        layout.setOnClickListener {
            dialog.dismiss()
        }
        adView.setOnClickListener {
            dialog.dismiss()
            adListener.onAdClicked(this)
            // If ad is null, the string "en" is what gets parsed as the URI.
            val url = ad?.clickUrlWithLanguage ?: "en"
            val uri = Uri.parse(url)
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }


        adListener.onAdShown(this)
    }

    override fun setShowOnLoad(showOnLoad: Boolean) {
        this.showOnLoad = showOnLoad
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

    private fun getDialogTheme(): Int {
        // Only an explicit false picks the opaque theme; missing options or a null translucent
        // value give the translucent one.
        return if (ad?.options?.translucent == false) {
            R.style.AdDialog_Opaque
        } else {
            R.style.AdDialog
        }
    }

    private fun applyOptions(adView: ImageView, closeView: ImageView, containerView: View) {
        // The padding is in dp and defaults to 0; for example, 16dp at density 2 becomes 32px.
        val padding = ad?.options?.padding ?: 0
        val paddingPx = this.dpToPixel(padding.toFloat(), adView).toInt()

        val scaleType = ad?.scaleType ?: ScaleType.CENTER_INSIDE
        applyScaleType(adView, closeView, containerView, scaleType, paddingPx)
    }

    /**
     * The layout params are cast to T without a check, changed in place, then assigned back so the
     * view picks up the new values.
     */
    fun <T: ViewGroup.LayoutParams> View.updateLayoutParams(function: T.() -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val updateParams = layoutParams as T
        function(updateParams)
        layoutParams = updateParams
    }

    private fun applyScaleType(
        adView: ImageView,
        closeView: View,
        containerView: View,
        scaleType: ScaleType,
        paddingPx: Int
    ) {
        adView.scaleType = scaleType

        // The listener is never removed, so it runs before every draw; it only does work when the
        // container's size has changed.
        adView.viewTreeObserver.addOnPreDrawListener(object: OnPreDrawListener {
            var prevMaxWidth = 0
            var prevMaxHeight = 0

            override fun onPreDraw(): Boolean {
                // Space for the image inside the padding; for example, a 1080x1920 container with
                // 32px padding leaves 1016x1856.
                val maxWidth = containerView.width - paddingPx * 2
                val maxHeight = containerView.height - paddingPx * 2

                if (maxWidth == prevMaxWidth && maxHeight == prevMaxHeight) {
                    return true
                }

                prevMaxWidth = maxWidth
                prevMaxHeight = maxHeight

                if (scaleType == ScaleType.FIT_CENTER) {
                    // Keeps the aspect ratio and fills one dimension: a 500x1000 bitmap in
                    // 1016x1856 gets scale min(1.856, 2.032) = 1.856, giving 928x1856.
                    val scale = minOf(
                        maxHeight.toFloat() / bitmap!!.height,
                        maxWidth.toFloat() / bitmap!!.width
                    )

                    adView.updateLayoutParams<MarginLayoutParams> {
                        width = (bitmap!!.width * scale).toInt()
                        height = (bitmap!!.height * scale).toInt() }
                } else if (scaleType == ScaleType.CENTER_INSIDE) {
                    adView.updateLayoutParams<MarginLayoutParams> item@ {
                        // With no ad item, the view takes the bitmap's own pixel size.
                        val item = ad ?: run {
                            width = bitmap!!.width
                            height = bitmap!!.height

                            return@item
                        }

                        // The ad's size in dp becomes pixels, capped at the available space, and
                        // the smaller ratio keeps the aspect. At density 2, 320x480dp becomes
                        // 640x960px; a 320x480 bitmap then scales by 2.0.
                        val scale = minOf(
                            dpToPixel(item.imageWidth, adView).coerceAtMost(maxWidth.toFloat()) / bitmap!!.width,
                            dpToPixel(item.imageHeight, adView).coerceAtMost(maxHeight.toFloat()) / bitmap!!.height
                        )

                        width = (bitmap!!.width * scale).toInt()
                        height = (bitmap!!.height * scale).toInt()
                    }
                } else if (scaleType == ScaleType.CENTER_CROP) {
                    // Fills the space inside the padding, cropping the bitmap to it.
                    adView.updateLayoutParams<MarginLayoutParams> {
                        width = maxWidth
                        height = maxHeight }
                }

                // Splits the leftover space equally on both sides; for example, width 928 in a
                // 1080 container gives 76 on each side. Margins are set only when there is
                // leftover space; otherwise they keep their earlier values.
                adView.updateLayoutParams<MarginLayoutParams> {
                    if (containerView.height > height) {
                        topMargin = (containerView.height - height) / 2
                        bottomMargin = (containerView.height - height) / 2
                    }

                    if (containerView.width > width) {
                        leftMargin = (containerView.width - width) / 2
                        rightMargin = (containerView.width - width) / 2
                    }
                }

                // Puts the close button 4dp inside the image's top-right corner, based on the
                // image margins just set.
                closeView.updateLayoutParams<MarginLayoutParams> {
                    val margin = dpToPixel(4f, closeView).toInt()
                    val adLayoutParams = adView.layoutParams as MarginLayoutParams

                    topMargin = adLayoutParams.topMargin + margin
                    rightMargin = adLayoutParams.rightMargin + margin
                }

                // Returning false cancels this frame's draw, so the next pass is drawn with the
                // new sizes; unchanged sizes return true earlier.
                return false
            }
        })
    }

    /**
     * Converts with the display density; for example, 4dp at density 3 is 12px.
     */
    fun dpToPixel(dp: Float, view: View): Float {
        val resources = view.resources

        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics
        )
    }

    /**
     * Sets every container from the image's parent up to, but not including, the decor view to
     * MATCH_PARENT, so containers sized to their content fill the window.
     */
    private fun adjustParentViewSizes(adView: ImageView, decorView: View) {
        var currentView: View? = (adView.parent as ViewGroup)
        while (currentView != null && currentView != decorView) {
            val layoutParams = currentView.layoutParams
            layoutParams.width = LayoutParams.MATCH_PARENT
            layoutParams.height = LayoutParams.MATCH_PARENT
            currentView.layoutParams = layoutParams

            // The loop ends at the decor view, or at the first parent that is not a View.
            currentView = currentView.parent as? View
        }
    }
}
