/*
 * Lets an Activity control music that plays in AppkitMusicBrowserService. Construction publishes
 * the playlist, activity class, listener and notification flag to MusicState, optionally sets up a
 * notification receiver and creates a MediaBrowserCompat. connect() must be called next. Once
 * connected, a MediaControllerCompat is built, and every transport method goes through it and does
 * nothing while it is null. Controller events are filtered and mapped to the Listener, and
 * release() cancels pending plays and disconnects.
 */
package jp.co.valmera.appkit.music.services

import android.app.Activity
import android.content.ComponentName
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import jp.co.valmera.appkit.music.receivers.AppkitMusicNotificationReceiver
import app.musicitem.MusicItem
import app.musicstate.MusicState

class AppkitMusicService(
    private val activity: Activity,
    private val models: List<MusicItem>,
    private val listener: Listener,
    private val showNotification: Boolean,
) {

    /**
     * Receives filtered playback states, connection results, the playing MusicItem and
     * notification events; the three methods with empty bodies are optional.
     */
    interface Listener {

        fun onPlaybackStateChanged(playbackState: Int, position: Long)

        fun onConnected()

        fun onConnectFailed() {}

        fun onItemChanged(item: MusicItem)

        fun onNotificationClicked() {}

        fun onNotificationDeleted() {}
    }

    private var browser: MediaBrowserCompat? = null
    private var controller: MediaControllerCompat? = null
    /**
     * Bound to the main looper, so delayed play requests run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 通知クリックを監視するレシーバー
     * nullなら無効
     */
    private val notificationReceiver: AppkitMusicNotificationReceiver?

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {

        override fun onConnected() {
            browser?.let { browser ->

                try {
                    // The controller comes from the connected browser's session token; an
                    // exception here or inside listener.onConnected is reported as
                    // onConnectFailed.
                    controller = MediaControllerCompat(activity, browser.sessionToken).apply {
                        registerCallback(controllerCallback)
                    }
                    listener.onConnected()
                } catch (exception: Exception) {
                    listener.onConnectFailed()
                }
            }
        }
    }

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let {

                // Starts true, so any state not handled below reaches the listener with its
                // position.
                var noticeState = true

                when (state.state) {
                    PlaybackStateCompat.STATE_STOPPED -> {

                        /**
                         * 停止時、再生中フラグが立っていれば次の曲へ送る
                         */
                        if (isPlaying) {
                            // isPlaying is the flag set through setPlaying, not the player's
                            // state; while it is true, a stop advances to the next track and the
                            // stop is hidden.
                            skipToNext()
                            noticeState = false
                        }
                    }

                    PlaybackStateCompat.STATE_PAUSED -> {
                        // A pause at position 0, such as a track that is prepared but not started,
                        // is not reported.
                        if (state.position.toInt() == 0) {
                            noticeState = false
                        }
                    }

                    PlaybackStateCompat.STATE_BUFFERING -> {
                        // Buffering is never passed on to the listener.
                        noticeState = false
                    }
                }

                if (noticeState) {
                    listener.onPlaybackStateChanged(state.state, state.position)
                }
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // The mediaId is read from the controller rather than the metadata argument; an id
            // matching no model sends no callback.
            controller?.metadata?.description?.mediaId?.let { mediaId ->

                models.firstOrNull {
                    it.mediaId == mediaId
                }?.let {
                    listener.onItemChanged(it)
                }
            }
        }
    }


    /**
     * セッション接続開始
     */
    fun connect(): Unit? {
        // The browser is created in init, so this starts the asynchronous connection whose result
        // arrives in connectionCallback.
        return browser?.connect()
    }

    fun stop() {
        // Sends pause rather than stop; only release() sends stop.
        controller?.transportControls?.pause()
    }

    fun skipToNext() {
        controller?.transportControls?.skipToNext()
    }

    /**
     * 指定したmediaIdの曲を再生する
     */
    fun playFromMediaId(mediaId: String) {
        controller?.transportControls?.playFromMediaId(mediaId, null)
    }

    fun isPlaying() = isPlaying

    fun setPlaying(playing: Boolean) {
        isPlaying = playing
    }

    /**
     * Changed only through setPlaying and read when a STOPPED state arrives.
     */
    private var isPlaying = false

    private val notificationCallback = object : AppkitMusicNotificationReceiver.NotificationCallback {
        override fun onContent() {
            listener.onNotificationClicked()
        }

        override fun onDelete() {
            listener.onNotificationDeleted()
        }

    }

    init {
        // These shared values must be set before a MediaQueue is built, since its init reads
        // MusicState.playlist.
        MusicState.serviceClass = activity.javaClass
        MusicState.playlist = models
        MusicState.musicService = listener
        MusicState.isReady = showNotification

        // Notification clicks and deletions reach the listener only when showNotification is true.
        notificationReceiver = if (showNotification) {
            AppkitMusicNotificationReceiver().also {
                it.setCallback(notificationCallback)
            }
        } else {
            null
        }

        browser =
            MediaBrowserCompat(
                activity,
                ComponentName(activity, AppkitMusicBrowserService::class.java),
                connectionCallback,
                null
            )
    }

    /**
     * 再生を開始する
     */
    private fun play() {
        controller?.transportControls?.play()
    }

    /**
     * One shared Runnable instance lets release() cancel every pending delayed play with a single
     * removeCallbacks call.
     */
    private val playRunnable by lazy {
        Runnable {
            play()
        }
    }

    /**
     * 指定ミリ秒あと（デフォルトは即時）に再生する
     */
    fun playDelayed(delayMillis: Long = 0) {
        // Each call posts again, so several calls before the delay ends lead to several play
        // commands.
        handler.postDelayed(playRunnable, delayMillis)
    }

    /**
     * 再生を停止し、セッションとの接続を解除する
     */
    fun release() {
        // Pending plays are cancelled first so none can run after stop; then the controller stops,
        // unregisters and the browser disconnects.
        handler.removeCallbacks(playRunnable)
        notificationReceiver?.clearCallback()
        controller?.transportControls?.stop()
        controller?.unregisterCallback(controllerCallback)
        browser?.disconnect()
    }
}
