/*
 * Application subclass that names DrillIndexActivity as the main activity, keeps one
 * DrillController, and on initialize runs the base setup, then loads the index and preloads
 * sounds.
 */
package jp.co.valmera.drill

import app.ad.AdApplication
import jp.co.valmera.drill.activities.DrillIndexActivity
import kotlin.reflect.KClass
import org.json.JSONException
import app.drill.audio.DrillAudioService
import app.drill.audio.DrillController

class DrillApplication : AdApplication() {

    override val mainActivityClass: KClass<*> = DrillIndexActivity::class

    val sessionManager = DrillController()
    /**
     * Lazy, so the audio service is built on its first access.
     */
    override val audioService: DrillAudioService by lazy {
        DrillAudioService()
    }

    @Throws(JSONException::class)
    override fun initialize() {
        super.initialize()
        sessionManager.loadIndex()
        audioService.preloadSounds()
    }
}
