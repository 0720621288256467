/*
 * Draws a close button as a translucent white disc that fills the bounds, with a dark grey X inset
 * from the edges; all sizes are recomputed from the current bounds on each draw.
 */
package com.dralatec.android.ads.dralatec

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class CloseDrawable : Drawable() {

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val paintBackground = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(100, 255, 255, 255)
    }

    init {
        paint.color = Color.argb(255, 80, 80, 80)
    }

    override fun draw(canvas: Canvas) {
        // Stroke width and padding both come from the longer side with integer division, so for
        // 48x48 bounds the stroke is 4 and the X runs from 12 to 36.
        paint.strokeWidth = (Math.max(bounds.width(), bounds.height()) / 12).toFloat()
        val padding = Math.max(bounds.width(), bounds.height()) / 4
        val left = (bounds.left + padding).toFloat()
        val right = (bounds.right - padding).toFloat()
        val top = (bounds.top + padding).toFloat()
        val bottom = (bounds.bottom - padding).toFloat()
        canvas.drawArc(RectF(bounds), 0f, 360f, true, paintBackground)
        canvas.drawLine(left, top, right, bottom, paint)
        canvas.drawLine(right, top, left, bottom, paint)
    }

    /**
     * Alpha and colour filters are ignored, so the colours always stay as set on the two paints.
     */
    override fun setAlpha(alpha: Int) = Unit
    override fun getOpacity() = PixelFormat.TRANSLUCENT
    override fun setColorFilter(colorFilter: ColorFilter?) = Unit
}
