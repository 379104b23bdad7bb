/*
 * Process-wide mutable holder for the music service class, listener, playlist and readiness flag,
 * starting empty and not ready.
 */
package app.musicstate

import app.musicitem.MusicItem
import jp.co.valmera.appkit.music.services.AppkitMusicService

object MusicState {
    var serviceClass: Class<*>? = null

    var musicService: AppkitMusicService.Listener? = null

    var playlist = listOf<MusicItem>()

    var isReady = false
}
