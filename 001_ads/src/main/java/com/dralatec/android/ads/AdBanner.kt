/*
 * Banner ad that attaches itself to, and detaches from, a given layout.
 */
package com.dralatec.android.ads

import android.view.ViewGroup

interface AdBanner : Ad {

    fun show(layout: ViewGroup)

    fun remove(layout: ViewGroup)
}
