package jp.co.valmera.appkit.music.services

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.h2_2
import com.google.android.exoplayer2.i2_2
import com.google.android.exoplayer2.r1_2
import com.google.android.exoplayer2.s2_2
import com.google.android.exoplayer2.source.q_2
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.upstream.c_2
import com.google.android.exoplayer2.upstream.f_2
import com.google.android.exoplayer2.util.j0_2
import jp.co.valmera.appkit.AppkitApplication
import java.io.File

class AppkitMusicPlaybackService(
    private val service: AppkitMusicBrowserService,
) {

    /**
     * Built on first access. releasePlayer() reaches the player through the getter, so it creates
     * one even if nothing was ever played.
     */
    private val playerLazy: Lazy<s2_2> = lazy {
        s2_2.a_2(service)
            .a().apply {
                // Every change the player reports is passed to service.updatePlaybackState(), so
                // the session state follows the player.
                A(object : i2_2.d_2 {
                    override fun Y(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        service.updatePlaybackState()
                    }
                })
            }
    }
    private val player: s2_2
        get() = playerLazy.value

    /**
     * Empty until a track is chosen. The queue then resolves next to the first id and previous to
     * the last, because the lookup index is -1.
     */
    private var currentMediaId = ""

    val currentPosition: Long
        get() = player.currentPosition

    val isPlaying: Boolean
        get() = player.l()

    val playbackState: Int
        get() = player.b()

    // 3: 再生準備完了
    val isReady: Boolean
        get() = player.b() == 3
                && player.l()

    val playbackSpeed: Float
        get() = player.e().a

    /**
     * 再生できる曲が見つからなかったときの送り方向
     * 次の曲へ送ったときにtrue、前の曲へ送ったときにfalseとなる
     *
     * true：次の曲へ送る
     * false：前の曲へ送る
     */
    var autoPlay = true


    fun releasePlayer() {
        player.l0()
        player.h0()
    }

    val sessionCallback = object : MediaSessionCompat.b_2() {

        override fun j(mediaId: String?, extras: Bundle?) {
            mediaId?.let { id ->

                currentMediaId = id
                // An unknown id yields the first track's metadata, while currentMediaId keeps the
                // unknown id.
                val metadata = service.musicResourceManager.getMetadata(currentMediaId)
                val mediaUri = metadata.G(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
                // Stored as a long in the metadata and cut to Int here. 0 means there is no raw
                // resource.
                val mediaResId = metadata.E("MEDIA_RESOURCE_ID").toInt()
                val mediaAssetsUri = metadata.G("MEDIA_ASSETS_URI")

                // Sources are tried in this order: local file path, raw resource id, asset URI. A
                // non-blank path whose file is missing yields null without trying the other two.
                val mediaSource: q_2? =
                    if (mediaUri.isNotBlank()) {
                        if (File(mediaUri).exists()) {
                            val mediaItemV2 = r1_2.c_2().e(Uri.parse(mediaUri)).a()
                            q_2.b_2(
                                f_2(service,
                                j0_2.h0(
                                service,
                                service.packageName
                                ))
                            ).b(mediaItemV2)
                        } else {
                            null
                        }
                    } else if (mediaResId != 0) {
                        val mediaItemV2 = r1_2.c_2().e(RawResourceDataSource.buildRawResourceUri(mediaResId)).a()
                        q_2.b_2(
                            f_2(service,
                                j0_2.h0(
                                    service,
                                    service.packageName
                                ))
                        ).b(mediaItemV2)
                    } else if (mediaAssetsUri.isNotBlank()) {
                        val mediaItemV2 = r1_2.c_2().e(Uri.parse(mediaAssetsUri)).a()
                        q_2.b_2(
                            c_2.a_2 { AssetDataSource(AppkitApplication.instance) },
                            h.f_2().apply {
                                d(1)
                            }
                        )
                            .b(mediaItemV2)
                    } else {
                        null
                    }

                // With no source, the track is skipped in the direction of the last skip. z() and
                // A() both end by calling i().
                if (mediaSource != null) {
                    player.i0(mediaSource)
                    player.c()
                    service.session.j(metadata)
                } else {
                    // 再生できない曲は直前の送り方向に飛ばす
                    if (autoPlay) {
                        z()
                    } else {
                        A()
                    }
                }
            }
        }

        // The new speed is read from extras under the action name itself. The second value is kept
        // from the current parameters.
        override fun e(action: String?, extras: Bundle?) {
            if (action == AppkitMusicBrowserService.CustomAction.SPEED.name) {
                extras?.let {
                    player.j0(h2_2(it.getFloat(action), player.e().b))
                }
            }
        }

        override fun i() {
            service.session.g(true)
            player.x(true)
        }

        override fun h() {
            player.x(false)
        }

        override fun s(position: Long) {
            player.Z(position)
        }

        // id is used directly as an index into mediaIds, matching the queue item ids taken from
        // list positions. An id outside the list throws.
        override fun B(id: Long) {
            j(service.musicResourceManager.mediaIds[id.toInt()], null)
            i()
        }

        override fun x(repeatMode: Int) {
            player.f(repeatMode)
        }

        // autoPlay is set before loading so that an unplayable track keeps skipping forward.
        override fun z() {
            autoPlay = true
            j(service.musicResourceManager.getNextMediaId(currentMediaId), null)
            i()
        }

        // autoPlay is set before loading so that an unplayable track keeps skipping backward.
        override fun A() {
            autoPlay = false
            j(service.musicResourceManager.getPreviousMediaId(currentMediaId), null)
            i()
        }

        // Pauses first, then cancels the notification and calls session.g(false) before the
        // service stops itself.
        override fun C() {
            h()

            service.notificationService.cancel()

            service.session.g(false)
            service.stopSelf()
        }
    }
}
