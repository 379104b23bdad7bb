/*
 * Combines a looping background-music player, a sound-effect player and a persisted mute flag. The
 * volume and mute setters store their values through the preference service. The volume setters
 * also push the new value straight into the matching player. Both players are created lazily and
 * take the current volume when first built, so a volume set before then still applies.
 */
package jp.co.valmera.appkit.audio

import android.app.Activity
import android.content.Context
import android.media.AudioManager

import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.R
import jp.co.valmera.appkit.services.AppkitAlertService
import jp.co.valmera.appkit.services.AppkitPreferenceService

/**
 * オーディオサービス
 */
open class AppkitAudioService {
    /**
     * BGM音量
     */
    var bgmVolume = 0f
        set(value) {
            field = value
            AppkitPreferenceService.putFloat("AppkitAudioService_bgmVolume", value)
            // Reading bgmPlayer here builds it if needed, so setting this volume creates the music
            // player.
            bgmPlayer.setVolume(value)
        }

    /**
     * 音楽音量
     */
    val musicVolume
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)


    /**
     * ミュートかどうか
     */
    var isMuted = AppkitPreferenceService.getBoolean("AppkitAudioService_isMute", false)
        set(value) {
            field = value
            AppkitPreferenceService.putBoolean("AppkitAudioService_isMute", value)
        }

    /**
     * 効果音音量
     */
    var seVolume = 0f
        set(value) {
            field = value
            AppkitPreferenceService.putFloat("AppkitAudioService_seVolume", value)
            soundEffectPlayer.setVolume(value)
        }

    private var seSoundId: Int = 0

    /**
     * Used only by musicVolume, which reads the system music stream index, an integer scale
     * separate from bgmVolume and seVolume.
     */
    private val audioManager: AudioManager =
        AppkitApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    protected val soundEffectPlayer: SoundEffectPlayer by lazy {
        SoundEffectPlayer().apply {
            setVolume(seVolume)
        }
    }

    protected val bgmPlayer: AppkitAudioPlayerService by lazy {
        AppkitAudioPlayerService().apply {
            setVolume(bgmVolume)
            setRepeat(true)
        }
    }

    /**
     * 音量を調整してください、の警告
     */
    fun showVolumeWarning(activity: Activity) {
        AppkitAlertService.showAlert(activity, R.string.appkit_please_turn_volume_up)
    }

    /**
     * BGMのポーズ
     */
    fun pauseBgm() {
        bgmPlayer.pause()
    }

    /**
     * BGMを再生する／ポーズする
     */
    fun toggleBgm() {
        // Despite its name, this follows the mute flag rather than the current play state: when
        // unmuted it starts playback, and when muted it pauses.
        if (isMuted.not()) {
            bgmPlayer.play()
        } else {
            pauseBgm()
        }
    }

    /**
     * 効果音をはじく
     * @param seId 効果音のリソースID
     */
    fun playSe(seId: Int) {
        if (isMuted.not()) {
            soundEffectPlayer.play(seId)
        }
    }

    /**
     * デフォルトセットの効果音をはじく
     */
    fun playSeDefault() {
        // Unlike playSe, this does not check isMuted.
        soundEffectPlayer.play(seSoundId)
    }

    /**
     * 効果音をとめる
     * @param seId 効果音のID
     */
    fun stopSe(seId: Int) {
        if (isMuted.not()) {
            soundEffectPlayer.stop(seId)
        }
    }
}
