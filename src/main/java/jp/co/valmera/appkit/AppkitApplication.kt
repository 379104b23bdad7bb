package jp.co.valmera.appkit

import android.app.Application
import android.content.Context
import jp.co.valmera.appkit.audio.AppkitAudioService
import jp.co.valmera.appkit.services.AppkitDebugService
import kotlin.reflect.KClass
import org.json.JSONException

/**
 * Base application: keeps the running instance for the services, sets the services up, then
 * lets the app initialize its own data.
 */
abstract class AppkitApplication : Application() {
    companion object {
        lateinit var instance: AppkitApplication
            private set

        val context: Context
            get() = instance
    }

    /** The activity that the splash opens. */
    abstract val mainActivityClass: KClass<*>

    abstract val audioService: AppkitAudioService

    /** Items that the debug screen lists. */
    val debugService = AppkitDebugService()

    override fun onCreate() {
        super.onCreate()
        instance = this
        setupServices()
        initialize()
    }

    @Throws(JSONException::class)
    open fun setupServices() {
    }

    @Throws(JSONException::class)
    open fun initialize() {
    }
}
