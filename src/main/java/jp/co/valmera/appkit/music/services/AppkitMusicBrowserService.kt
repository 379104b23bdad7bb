/*
 * Runs the media browser service that owns the playback session. onCreate creates the
 * MediaSessionCompat and wires in the playback callback, the notification controller callback, the
 * queue and the tap intent, then requests audio focus and starts a 500 ms loop. While the player
 * is ready, that loop pushes a PlaybackStateCompat built from the player's state, position and
 * speed. Browsing exposes one root whose children come from the queue. If no activity class is
 * configured, the failure is reported and the service stops; onDestroy tears everything down with
 * the session last.
 */
package jp.co.valmera.appkit.music.services

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import com.google.android.exoplayer2.Player
import app.musicstate.MusicState

class AppkitMusicBrowserService : MediaBrowserServiceCompat() {

    /**
     * Supplies both the queue set on the session in onCreate and the browsable children returned
     * for the root id.
     */
    val musicResourceManager: MediaQueue by lazy { MediaQueue() }

    lateinit var session: MediaSessionCompat
    /**
     * Both helpers are lazy and take this service; onCreate first touches them only after session
     * has been assigned.
     */
    val playbackService: AppkitMusicPlaybackService by lazy { AppkitMusicPlaybackService(this) }
    val notificationService: AppkitMusicNotificationService by lazy { AppkitMusicNotificationService(this) }

    //====================================================================================================

    private val audioManager: AudioManager by lazy { getSystemService(Context.AUDIO_SERVICE) as AudioManager }

    /**
     * Transient loss pauses and permanent loss stops through the session's own transport controls,
     * so focus changes reach the same session callback as user commands; any other change,
     * including regaining focus, is ignored, so playback does not resume by itself.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> session.controller.transportControls.pause()
            AudioManager.AUDIOFOCUS_LOSS -> session.controller.transportControls.stop()
        }
    }

    //====================================================================================================

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set only when onCreate succeeds, so onDestroy has a callback to remove only in that case.
     */
    private var updateRunnable: Runnable? = null

    //====================================================================================================

    enum class CustomAction {

        SPEED
    }

    //====================================================================================================

    /**
     * 再生状態とメディアの再生位置を一定間隔でアップデートする
     */
    fun updatePlaybackState() {
        // プレーヤーの状態を PlaybackStateCompat の状態に変換
        val state: Int = when (playbackService.playbackState) {
            Player.STATE_IDLE -> PlaybackStateCompat.STATE_NONE
            Player.STATE_BUFFERING -> PlaybackStateCompat.STATE_BUFFERING
            // STATE_READY maps to playing or paused depending on isPlaying. Any other value reports
            // STATE_NONE.
            Player.STATE_READY -> if (playbackService.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            Player.STATE_ENDED -> PlaybackStateCompat.STATE_STOPPED
            else -> PlaybackStateCompat.STATE_NONE
        }
        // Every update advertises the same fixed actions regardless of state; position and speed
        // are sampled at this call, so controllers extrapolate between the 500 ms updates.
        val builder = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )
            .setState(state, playbackService.currentPosition, playbackService.playbackSpeed)
        val playbackState = builder.build()
        session.setPlaybackState(playbackState)
    }

    //====================================================================================================

    override fun onCreate() {
        super.onCreate()
        // MediaSession を作成
        session = MediaSessionCompat(baseContext, javaClass.simpleName)

        val activityClass = MusicState.serviceClass
        // Setup continues only when an activity class is configured for the notification tap
        // intent.
        if (activityClass != null && this.session.sessionToken != null) {
            // コールバックをセット
            this.session.setCallback(playbackService.sessionCallback)

            // 通知をタップしたときのインテント
            this.session.setSessionActivity(
                PendingIntent.getActivity(this, 100, Intent(this, activityClass).also {
                    it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                }, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )

            // 通知サービスのコールバックをコントローラーに渡す
            this.session.controller
                .registerCallback(notificationService.getControllerCallback())

            // MediaSession にキュー情報をセット
            this.session.setQueue(musicResourceManager.queueItems)

            // トークンをセット
            this.sessionToken = session.sessionToken

            // Starting itself puts the service in the started state, so it keeps running after
            // browser clients unbind, until stopSelf is called.
            startService(Intent(applicationContext, this@AppkitMusicBrowserService.javaClass))

            // オーディオフォーカスをリクエスト
            audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)

            // 定期的に状態を更新する
            updateRunnable = object : Runnable {
                override fun run() {
                    // The state is pushed only once the player is ready, but the runnable reposts
                    // itself every time, so polling lasts until onDestroy removes it.
                    if (playbackService.isReady) {
                        updatePlaybackState()
                    }
                    // 定期更新 500ms ごとに状態を更新
                    handler.postDelayed(this, 500)
                }
            }
            handler.postDelayed(updateRunnable!!, 500)
        } else {
            // セッションを作成できなかった場合
            MusicState.musicService?.onConnectFailed()
            this.stopSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 定期更新を解除
        updateRunnable?.let {
            // Removed before anything is released, so a pending tick cannot call
            // updatePlaybackState on a released player or session.
            handler.removeCallbacks(it)
        }

        playbackService.releasePlayer() // プレーヤーを解放
        notificationService.cancelNotification() // 通知を破棄
        audioManager.abandonAudioFocus(focusListener) // オーディオフォーカスを解放

        this.session.setActive(false)
        this.session.release() // セッションを破棄
    }

    /**
     * Every caller gets the same root id and no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        return BrowserRoot("root", null)
    }

    override fun onLoadChildren(
        parentMediaId: String,
        result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {
        // Any other parent id, such as an item id, gets an empty list, so the hierarchy is one
        // level deep.
        if (parentMediaId == "root") {
            result.sendResult(musicResourceManager.browserItems)
        } else {
            result.sendResult(mutableListOf())
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Not sticky: if the system kills the process, the service is not recreated until it is
        // started or bound again.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // Stops the started service when the user removes the app's task; onDestroy then runs once
        // no clients remain bound.
        stopSelf()
    }
}
