/*
 * ErrorListener that ignores every error, for when no handling is needed.
 */
package com.dralatec.android.ads

object NoOpErrorListener : ErrorListener {

    override fun onError(e: Throwable) {
        // no-op
    }
}
