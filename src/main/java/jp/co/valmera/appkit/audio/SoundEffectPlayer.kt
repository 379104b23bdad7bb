/*
 * Plays short sound effects through one SoundPool built with game usage attributes and a stream
 * limit. Sounds are keyed by their resource id. Load maps that id to a pool sound id, play records
 * the last stream started for it, and stop uses that stream.
 */
package jp.co.valmera.appkit.audio

import android.media.AudioAttributes
import android.media.SoundPool

import jp.co.valmera.appkit.AppkitApplication

/**
 * 短い効果音を鳴らすためのプレイヤー
 */
class SoundEffectPlayer(maxStreams: Int = 10) {
    private val soundPool: SoundPool
    private var loadedSounds: MutableMap<Int, Int> = mutableMapOf()
    private var streamIds: MutableMap<Int, Int> = mutableMapOf()

    init {
        val builder = SoundPool.Builder()
        val attributeBuilder = AudioAttributes.Builder()
        attributeBuilder.setUsage(AudioAttributes.USAGE_GAME)
        attributeBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
        val attributes = attributeBuilder.build()
        builder.setMaxStreams(maxStreams)
        builder.setAudioAttributes(attributes)
        soundPool = builder.build()
    }

    /**
     * リソースIDを指定してロードする
     */
    fun load(soundResId: Int) {
        val currentContext = AppkitApplication.context
        val id = soundPool.load(currentContext, soundResId, 1)
        loadedSounds[soundResId] = id
    }

    private var volume = 0f

    /**
     * リソースIDを指定して再生する
     */
    fun play(soundResId: Int) {
        // Resources never loaded are skipped silently. The shared volume starts at 0, so nothing
        // is heard until setVolume is called.
        val id = loadedSounds[soundResId] ?: return
        val streamId = soundPool.play(
            /* soundID = */ id,
            /* leftVolume = */ volume,
            /* rightVolume = */ volume,
            /* priority = */ 1,
            /* loop = */ 0,
            /* rate = */ 0.99f
        )
        streamIds[soundResId] = streamId
    }

    fun setVolume(volume: Float) {
        this.volume = volume
    }

    fun stop(soundResId: Int) {
        // Only the most recent stream for this resource is stopped; earlier overlapping plays
        // continue.
        val streamId = streamIds[soundResId] ?: return
        soundPool.stop(streamId)
    }
}
