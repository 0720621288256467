/*
 * Holds per-ad display options; padding has no default and must be passed, even when it is null.
 */
package com.dralatec.android.ads.dralatec

data class DralatecAdOptions(val scaleType: String = "fitCenter", val padding: Int?, val translucent: Boolean = false)
