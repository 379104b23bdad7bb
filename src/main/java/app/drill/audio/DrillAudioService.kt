/*
 * Drives drill audio through two players: a single reused track player for audio loaded by URI
 * string, and the inherited soundEffectPlayer, which preloadSounds fills with every short effect
 * the drill enums name.
 */
package app.drill.audio

import android.app.Activity
import jp.co.valmera.appkit.audio.AppkitAudioPlayerService
import jp.co.valmera.appkit.audio.AppkitAudioService
import jp.co.valmera.drill.R
import jp.co.valmera.drill.enum_.DrillAnswerType
import jp.co.valmera.drill.enum_.DrillEvaluationType

class DrillAudioService : AppkitAudioService() {
    private val player = AppkitAudioPlayerService().also {
        it.setVolume(1.0f)
    }

    fun preloadSounds() {
        val soundPlayer = soundEffectPlayer
        soundPlayer.load(R.raw.drill_unlock)
        soundPlayer.load(R.raw.drill_all_done)
        for (answerType in DrillAnswerType.entries) {
            // A negative sound id marks an enum entry that has no sound, so that entry is skipped.
            if (answerType.getSoundId() >= 0) {
                soundPlayer.load(answerType.getSoundId())
            }
        }
        for (feedbackType in DrillEvaluationType.entries) {
            if (feedbackType.getSoundId1() >= 0) {
                soundPlayer.load(feedbackType.getSoundId1())
            }
            if (feedbackType.getSoundId2() >= 0) {
                soundPlayer.load(feedbackType.getSoundId2())
            }
        }
        soundPlayer.setVolume(0.2f)
    }

    fun stopSound() {
        player.pause()
    }

    fun playFromStart(callback: (() -> Unit)? = null) {
        // Stopping first makes play start from the beginning instead of resuming from a pause.
        player.stop()
        player.play(callback)
    }

    fun playOrStart(activity: Activity) {
        // With music volume at zero nothing plays, and the activity gets the volume warning
        // instead.
        if (musicVolume == 0) {
            showVolumeWarning(activity)
        } else {
            playFromStart()
        }
    }

    fun loadUri(soundUriString: String) {
        player.load(soundUriString)
    }

    fun pausePlayer() {
        player.pause()
    }
}
