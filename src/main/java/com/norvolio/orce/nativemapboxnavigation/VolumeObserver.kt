/*
 * Reports the volume of one audio stream, music by default, to a callback whenever a watched
 * content change leaves that stream at a new level.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler

class VolumeObserver(
    handler: Handler,
    private val ctx: Context,
    private val stream: Int = AudioManager.STREAM_MUSIC,
    private val onVolumeChanged: (Int) -> Unit
) : ContentObserver(handler) {

    private val audioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var last = audioManager.getStreamVolume(stream)

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        val now = audioManager.getStreamVolume(stream)
        // Changes that leave this stream's volume unchanged are dropped. The first comparison uses
        // the volume read at construction.
        if (now != last) {
            last = now
            onVolumeChanged(now)
        }
    }
}
