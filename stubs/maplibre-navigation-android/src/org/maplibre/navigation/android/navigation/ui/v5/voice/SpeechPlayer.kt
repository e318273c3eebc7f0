// Stand-in for maplibre-navigation-android's speech players (not served here). Called members: the provider
// for a language, the player built on it, and muting it.
package org.maplibre.navigation.android.navigation.ui.v5.voice

import android.content.Context

interface SpeechPlayer {
    fun setMuted(isMuted: Boolean)
    fun isMuted(): Boolean
}

class SpeechPlayerProvider(
    val context: Context,
    val language: String?,
    val voiceLanguageSupported: Boolean,
)

class NavigationSpeechPlayer(val speechPlayerProvider: SpeechPlayerProvider) : SpeechPlayer {
    private var muted = false

    override fun setMuted(isMuted: Boolean) {
        muted = isMuted
    }

    override fun isMuted(): Boolean = muted
}
