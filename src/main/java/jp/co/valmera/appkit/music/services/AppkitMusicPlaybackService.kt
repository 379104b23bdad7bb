/*
 * Wraps an ExoPlayer for the browser service and turns MediaSessionCompat commands into player
 * calls. A play-by-id request looks up the track's metadata in service.musicResourceManager and
 * builds a progressive source from a file path, a raw resource id or an asset URI, checked in that
 * order. It then prepares the player and publishes the metadata to service.session. Next and
 * previous first set autoPlay to record the direction, then reuse the play-by-id path. A track
 * with no source is skipped the same way, bounded by skippedCount, and each player state change is
 * reported through service.updatePlaybackState().
 */
package jp.co.valmera.appkit.music.services

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import jp.co.valmera.appkit.AppkitApplication
import java.io.File

class AppkitMusicPlaybackService(
    private val service: AppkitMusicBrowserService,
) {

    /**
     * Built on first access; the listener forwards each onPlayerStateChanged event to the service
     * so the session's playback state follows the player.
     */
    private val player: SimpleExoPlayer by lazy {
        SimpleExoPlayer.Builder(service)
            .build().apply {
                addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        service.updatePlaybackState()
                    }
                })
            }
    }

    /**
     * Stays empty until the first onPlayFromMediaId; next and previous are looked up relative to
     * this id.
     */
    private var currentMediaId = ""

    val currentPosition: Long
        get() = player.currentPosition

    val isPlaying: Boolean
        get() = player.isPlaying

    val playbackState: Int
        get() = player.playbackState

    // 再生準備完了
    val isReady: Boolean
        get() = player.playbackState == Player.STATE_READY
                && player.isPlaying

    /**
     * Changed only through the SPEED custom action in onCustomAction.
     */
    val playbackSpeed: Float
        get() = player.playbackParameters.speed

    /**
     * 再生できる曲が見つからなかったときの送り方向
     * 次の曲へ送ったときにtrue、前の曲へ送ったときにfalseとなる
     *
     * true：次の曲へ送る
     * false：前の曲へ送る
     */
    var autoPlay = true

    // Tracks skipped in a row for lack of a source; once every track was tried, skipping stops.
    private var skippedCount = 0

    fun releasePlayer() {
        player.release()
        player.stop()
    }

    /**
     * Skip methods call onPlayFromMediaId and then onPlay, so loading and starting always happen
     * as a pair for skips.
     */
    val sessionCallback = object : MediaSessionCompat.Callback() {

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            mediaId?.let { id ->

                currentMediaId = id
                val metadata = service.musicResourceManager.getMetadata(currentMediaId)
                val mediaUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                // MediaMetadataCompat.getLong gives 0 for an absent key, and 0 is the value the
                // resource branch below treats as no raw resource.
                val mediaResId = metadata.getLong("MEDIA_RESOURCE_ID").toInt()
                val mediaAssetsUri = metadata.getString("MEDIA_ASSETS_URI")

                val mediaSource: ProgressiveMediaSource? =
                    if (mediaUri.isNotBlank()) {
                        // A non-blank path whose file does not exist gives no source; it does not
                        // fall through to the resource or asset branches.
                        if (File(mediaUri).exists()) {
                            val mediaItem = MediaItem.Builder().setUri(Uri.parse(mediaUri)).build()
                            ProgressiveMediaSource.Factory(
                                DefaultDataSourceFactory(service,
                                Util.getUserAgent(
                                service,
                                service.packageName
                                ))
                            ).createMediaSource(mediaItem)
                        } else {
                            null
                        }
                    } else if (mediaResId != 0) {
                        val mediaItem = MediaItem.Builder().setUri(RawResourceDataSource.buildRawResourceUri(mediaResId)).build()
                        ProgressiveMediaSource.Factory(
                            DefaultDataSourceFactory(service,
                                Util.getUserAgent(
                                    service,
                                    service.packageName
                                ))
                        ).createMediaSource(mediaItem)
                    } else if (mediaAssetsUri.isNotBlank()) {
                        val mediaItem = MediaItem.Builder().setUri(Uri.parse(mediaAssetsUri)).build()
                        // Asset tracks read through an AssetDataSource on the application instance
                        // instead of the default data source on the service.
                        ProgressiveMediaSource.Factory(
                            DataSource.Factory { AssetDataSource(AppkitApplication.instance) },
                            com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().apply {
                                // Lets MP3 assets seek by assuming a constant bitrate when the
                                // file offers no seek table.
                                setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING)
                            }
                        )
                            .createMediaSource(mediaItem)
                    } else {
                        null
                    }

                // With no source, the track is skipped in the direction of the last skip, until
                // every track of the list was tried.
                if (mediaSource != null) {
                    // Resetting after a successful load makes the next run of unplayable tracks
                    // start counting from zero.
                    skippedCount = 0
                    player.setMediaSource(mediaSource)
                    player.prepare()
                    service.session.setMetadata(metadata)
                } else if (skippedCount < service.musicResourceManager.mediaIds.size) {
                    skippedCount++
                    // 再生できない曲は直前の送り方向に飛ばす
                    if (autoPlay) {
                        // Re-enters this method through the skip, so each unplayable track adds
                        // one nested call until a source is found or the limit stops it.
                        onSkipToNext()
                    } else {
                        onSkipToPrevious()
                    }
                } else {
                    skippedCount = 0
                }
            }
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            if (action == AppkitMusicBrowserService.CustomAction.SPEED.name) {
                extras?.let {
                    // The speed is read from extras under the action name itself as key, while the
                    // current pitch is kept.
                    player.setPlaybackParameters(PlaybackParameters(it.getFloat(action), player.playbackParameters.pitch))
                }
            }
        }

        override fun onPlay() {
            // The session is marked active before playback is requested.
            service.session.setActive(true)
            player.setPlayWhenReady(true)
        }

        override fun onPause() {
            player.setPlayWhenReady(false)
        }

        override fun onSeekTo(position: Long) {
            player.seekTo(position)
        }

        override fun onSkipToQueueItem(id: Long) {
            // The queue id is taken as a position in musicResourceManager.mediaIds.
            onPlayFromMediaId(service.musicResourceManager.mediaIds[id.toInt()], null)
            onPlay()
        }

        override fun onSetRepeatMode(repeatMode: Int) {
            player.setRepeatMode(repeatMode)
        }

        override fun onSkipToNext() {
            // Records the direction so that an unplayable track reached from here is skipped
            // forward as well.
            autoPlay = true
            onPlayFromMediaId(service.musicResourceManager.getNextMediaId(currentMediaId), null)
            onPlay()
        }

        override fun onSkipToPrevious() {
            // Sets backward as the direction for skipping over unplayable tracks.
            autoPlay = false
            onPlayFromMediaId(service.musicResourceManager.getPreviousMediaId(currentMediaId), null)
            onPlay()
        }

        // Pauses first, then cancels the notification and calls session.setActive(false) before the
        // service stops itself.
        override fun onStop() {
            onPause()

            service.notificationService.cancelNotification()

            service.session.setActive(false)
            service.stopSelf()
        }
    }
}
