package jp.co.valmera.appkit.audio

import android.net.Uri

import com.google.android.exoplayer2.i2_2
import com.google.android.exoplayer2.r1_2
import com.google.android.exoplayer2.s2_2
import com.google.android.exoplayer2.source.j_2
import com.google.android.exoplayer2.source.q_2
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.c_2

import h.f_2

import jp.co.valmera.appkit.AppkitApplication

/**
 * ExoPlayer向けのプレイヤー
 */
class AppkitAudioPlayerService {
    /**
     * Holds only the callback from the latest play() call. Each call replaces it, and a call
     * without one clears it.
     */
    private var onCompletion: (() -> Unit)? = null

    /**
     * The player is created on first use, not with the service. The completion listener is
     * attached once here and calls whatever callback is current at that moment.
     */
    private val exoPlayer by lazy {
        s2_2.a_2(AppkitApplication.context)
            .a().apply {
                f(0)
                A(object : i2_2.d_2 {
                    override fun Y(playWhenReady: Boolean, playbackState: Int) {
                        // 4: 再生終了
                        if (playbackState == 4) {
                            onCompletion?.invoke()
                        }
                    }
                })
            }
    }

    /**
     * ポーズ
     */
    fun pause() {
        exoPlayer.x(false)
    }

    /**
     * 再生
     */
    fun play(onCompletion: (() -> Unit)? = null) {
        this.onCompletion = onCompletion
        exoPlayer.x(true)
    }

    /**
     * Nothing here calls play(), so after load() playback still waits for play().
     */
    private fun prepareSource(source: j_2) {
        exoPlayer.i0(source)
        exoPlayer.c()
    }

    /**
     * 読み込み
     */
    fun load(uriString: String) {
        // Uri.parse does not validate its input, so a malformed string is not rejected at this
        // point.
        val uri = Uri.parse(uriString)

        val dataSourceFactory = c_2.a_2 { createDataSourceFactory() }
        val extractorsFactory = f_2().apply { d(1) }
        val mediaItem = r1_2.c_2().apply { e(uri) }.a()
        val audioSource = q_2.b_2(dataSourceFactory, extractorsFactory)
            .b(mediaItem)
        prepareSource(audioSource)
    }

    /**
     * 停止
     */
    fun stop() {
        pause()
        exoPlayer.Z(0)
    }

    /**
     * リピート
     */
    fun setRepeat(repeat: Boolean) {
        exoPlayer.f(if (repeat) 1 else 0)
    }

    /**
     * 音量を設定
     */
    fun setVolume(volume: Float) {
        exoPlayer.k0(volume)
    }

    /**
     * リリース
     */
    fun release() {
        exoPlayer.l0()
    }

    /**
     * Reads through AssetDataSource, so the uri passed to load() must name a file in the app's
     * assets.
     */
    private fun createDataSourceFactory(): c_2 {
        return AssetDataSource(AppkitApplication.context)
    }
}
