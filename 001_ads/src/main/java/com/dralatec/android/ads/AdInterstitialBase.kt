/*
 * Helpers that let interstitial implementations silence the music stream while an ad plays and
 * then set back the level it had before.
 */
package com.dralatec.android.ads

import android.app.Activity
import android.content.Context
import android.media.AudioManager

abstract class AdInterstitialBase : AdInterstitial {

    companion object {
        /**
         * The saved level lives in the companion, so every instance shares this one slot, and a
         * second mute before a restore overwrites it.
         */
        private val volumeBefore = IntArray(1)
    }

    protected fun muteVolume(activity: Activity) {
        volumeBefore[0] = getAudioManager(activity).getStreamVolume(AudioManager.STREAM_MUSIC)
        // Flags of 0 mean no volume UI or sound is shown for the change.
        getAudioManager(activity).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
    }

    protected fun restoreVolume(activity: Activity) {
        getAudioManager(activity).setStreamVolume(AudioManager.STREAM_MUSIC, volumeBefore[0], 0)
    }

    protected fun getAudioManager(activity: Activity): AudioManager {
        return activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
}
