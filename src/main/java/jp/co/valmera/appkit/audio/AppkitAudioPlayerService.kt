/*
 * Wraps one ExoPlayer instance that plays a single audio file read through the asset data source.
 * Callers first load a URI, which builds and prepares a progressive media source. They then call
 * play, optionally passing a callback to run when playback ends. Pause, stop, repeat and volume
 * calls all act on the same player. The player is created lazily on the first call of any method,
 * and release frees it, after which it should not be used.
 */
package jp.co.valmera.appkit.audio

import android.net.Uri

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.AssetDataSource
import com.google.android.exoplayer2.upstream.DataSource

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor

import jp.co.valmera.appkit.AppkitApplication

/**
 * ExoPlayer向けのプレイヤー
 */
class AppkitAudioPlayerService {
    private var onCompletion: (() -> Unit)? = null

    private val exoPlayer by lazy {
        SimpleExoPlayer.Builder(AppkitApplication.context)
            .build().apply {
                setRepeatMode(Player.REPEAT_MODE_OFF)
                addListener(object : Player.EventListener {
                    // Fires the completion callback only when playback reaches its end while still
                    // set to play. In repeat-one mode the player loops instead of ending, so the
                    // callback does not fire.
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        // 再生終了
                        if (playWhenReady && playbackState == Player.STATE_ENDED) {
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
        exoPlayer.setPlayWhenReady(false)
    }

    /**
     * 再生
     */
    fun play(onCompletion: (() -> Unit)? = null) {
        // Each call replaces the stored callback, so calling play without an argument clears one
        // set earlier.
        this.onCompletion = onCompletion
        exoPlayer.setPlayWhenReady(true)
    }

    private fun prepareSource(source: MediaSource) {
        exoPlayer.setMediaSource(source)
        exoPlayer.prepare()
    }

    /**
     * 読み込み
     */
    fun load(uriString: String) {
        val uri = Uri.parse(uriString)

        val dataSourceFactory = DataSource.Factory { createDataSourceFactory() }
        // Constant-bitrate seeking lets MP3 files without a seek table be seeked by estimating the
        // position from the bitrate.
        val extractorsFactory = DefaultExtractorsFactory().apply { setMp3ExtractorFlags(Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING) }
        val mediaItem = MediaItem.Builder().apply { setUri(uri) }.build()
        val audioSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
            .createMediaSource(mediaItem)
        prepareSource(audioSource)
    }

    /**
     * 停止
     */
    fun stop() {
        pause()
        // Seeking back to zero after pausing makes the next play start from the beginning without
        // reloading.
        exoPlayer.seekTo(0)
    }

    /**
     * リピート
     */
    fun setRepeat(repeat: Boolean) {
        exoPlayer.setRepeatMode(if (repeat) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF)
    }

    /**
     * 音量を設定
     */
    fun setVolume(volume: Float) {
        exoPlayer.setVolume(volume)
    }

    /**
     * リリース
     */
    fun release() {
        exoPlayer.release()
    }

    private fun createDataSourceFactory(): DataSource {
        return AssetDataSource(AppkitApplication.context)
    }
}
