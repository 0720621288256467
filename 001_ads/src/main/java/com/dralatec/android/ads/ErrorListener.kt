/*
 * Callback that receives errors as Throwables.
 */
package com.dralatec.android.ads

interface ErrorListener {

    fun onError(e: Throwable)
}
