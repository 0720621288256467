/*
 * Full-screen ad loaded and shown against an activity, optionally running a callback once it
 * closes.
 */
package com.dralatec.android.ads

import android.app.Activity

interface AdInterstitial : Ad {

    fun load(activity: Activity)

    fun isLoaded(activity: Activity): Boolean

    fun show(activity: Activity, onClosedRunnable: Runnable? = null)

    fun setShowOnLoad(showOnLoad: Boolean)
}
