/*
 * Builds and posts the media-style playback notification for the browser service, driven by the
 * controller callback that the service registers on its session. Metadata and playback-state
 * changes both go through buildNotification. It returns null, and nothing is posted, when the
 * session is inactive, metadata is missing, or the state equals the last one built; otherwise it
 * creates the channel on Android O and later and the result is posted under id 1. Session
 * destruction and cancelNotification remove that same id. The four action buttons and their
 * media-button intents are created once at construction and reused for every build.
 */
package jp.co.valmera.appkit.music.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import app.musicstate.MusicState
import jp.co.valmera.appkit.music.R
import jp.co.valmera.appkit.music.receivers.AppkitMusicNotificationReceiver

class AppkitMusicNotificationService(
    private val service: AppkitMusicBrowserService
) {
    /**
     * Without a configured class, the fixed "NONE" id is used, so every such instance shares one
     * channel.
     */
    private val channelId: String =
        MusicState.serviceClass?.name
            ?: "NONE"

    /**
     * Clearing at construction removes any notification this app is still showing, not only id 1,
     * before the first post.
     */
    private val notificationManager: NotificationManager =
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).also {
            // 通知をすべてキャンセル
            it.cancelAll()
        }

    /**
     * Starts at STATE_NONE, so a first build while the state is still STATE_NONE posts nothing.
     */
    private var lastPlaybackState: Int = PlaybackStateCompat.STATE_NONE

    /**
     * Both change callbacks post under the fixed id 1, so each post replaces the previous
     * notification instead of adding another.
     */
    private val controllerCallback =
        object : MediaControllerCompat.Callback() {

            // メタデータが変更された
            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                val notification = buildNotification() ?: return
                notificationManager.notify(1, notification)
            }

            // プレイバックの状態がコールバックされた
            override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
                val notification = buildNotification() ?: return
                notificationManager.notify(1, notification)
            }

            override fun onSessionDestroyed() {
                super.onSessionDestroyed()
                // 登録が解除された時に通知を消す
                cancelNotification()
            }
        }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // チャンネルID = MusicState.serviceClass のクラス名
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val notificationChannel = NotificationChannel(
                channelId,
                "バックグラウンド再生",
                NotificationManager.IMPORTANCE_LOW
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * アクションアイコン: 前曲
     */
    private val previousAction = NotificationCompat.Action(
        R.drawable.exo_controls_previous,
        "PREVIOUS",
        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)
    )

    /**
     * アクションアイコン: 一時停止
     */
    private val pauseAction = NotificationCompat.Action(
        R.drawable.exo_controls_pause,
        "PAUSE",
        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PAUSE)
    )

    /**
     * アクションアイコン: 再生
     */
    private val playAction = NotificationCompat.Action(
        R.drawable.exo_controls_play,
        "PLAY",
        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_PLAY)
    )

    /**
     * アクションアイコン: 次曲
     */
    private val nextAction = NotificationCompat.Action(
        R.drawable.exo_controls_next,
        "NEXT",
        MediaButtonReceiver.buildMediaButtonPendingIntent(service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
    )

    /**
     * 通知をスワイプした時の処理
     */
    private val deleteIntent: PendingIntent? by lazy {
        // Resolved on the first build and then reused; if the factory returns null, the
        // notification has no delete intent.
        AppkitMusicNotificationReceiver.PendingIntentFactory.createPendingIntent(service, AppkitMusicNotificationReceiver.Action.DELETE)
    }

    /**
     * 通知をタップしたときの処理
     */
    private val contentIntent: PendingIntent? by lazy {
        AppkitMusicNotificationReceiver.PendingIntentFactory.createPendingIntent(service, AppkitMusicNotificationReceiver.Action.CONTENT)
    }

    //====================================================================================================

    fun buildNotification(): Notification? {
        // セッションがアクティブでないときは処理を終了
        val session = service.session
        // Nothing is built without an active session, so notifications appear only while the
        // session is active.
        if (!session.isActive) {
            return null
        }

        // コントローラーを取得
        val controller = session.controller
        // メタデータを取得
        val metadata = controller.metadata ?: return null
        // メタデータの説明を取得
        val description = metadata.description
        // プレイバック状態を取得
        val playbackState = controller.playbackState.state

        // プレイバック状態が変化したときのみ
        if (playbackState == lastPlaybackState) {
            // Example: a PLAYING update followed by a metadata change while still PLAYING returns
            // null here, so the shown title only refreshes when the state also changes.
            return null
        }
        // Updated before building, so the next call compares against this state.
        lastPlaybackState = playbackState

        // Channels exist only from Android O; on earlier versions the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }

        // 通知ビルダー
        val notification = NotificationCompat.Builder(service, channelId)

        // 通知タイトル
        notification.setContentTitle(description.title)
        // 通知のアイコン
        notification.setSmallIcon(R.drawable.appkit_music_notification)
        // スワイプ時のアクション
        notification.setDeleteIntent(deleteIntent)
        // 通知をタップしたときのアクション
        notification.setContentIntent(contentIntent)
        // 公開設定(常に公開)
        notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        // 通知のスタイル: メディアスタイル
        notification.setStyle(
            androidx.media.app.NotificationCompat
                .MediaStyle()
                .setMediaSession(session.sessionToken)
                .setShowActionsInCompactView(1) // コンパクト表示では再生/一時停止ボタンのみ表示
        )
        // 通知の色: 黒
        notification.setColor(Color.BLACK)

        // 以降、アクションの追加
        // 前曲
        notification.addAction(previousAction)
        // プレイバック状態が「停止」「再生中」「バッファ待ち」なら一時停止ボタンを表示
        if (playbackState == PlaybackStateCompat.STATE_STOPPED ||
            playbackState == PlaybackStateCompat.STATE_PLAYING ||
            playbackState == PlaybackStateCompat.STATE_BUFFERING
        ) {
            // Previous is action 0, this pause-or-play button is 1 and next is 2, which is why the
            // compact view shows index 1.
            notification.addAction(pauseAction)
        } else {// そうでないなら、再生ボタンを表示
            // Any other state gets the play button, for example STATE_PAUSED, STATE_ERROR, or
            // STATE_NONE after an earlier state.
            notification.addAction(playAction)
        }
        // 次曲
        notification.addAction(nextAction)

        // 通知を構築
        return notification.build()
    }

    /**
     * Removes only id 1, the id both change callbacks post under; called from onSessionDestroyed
     * and from the browser service's onDestroy.
     */
    fun cancelNotification() {
        // 通知を破棄
        notificationManager.cancel(1)
    }

    /**
     * The same callback instance is returned on every call; the browser service registers it on
     * its session's controller.
     */
    fun getControllerCallback(): MediaControllerCompat.Callback = controllerCallback
}
