/*
 * Shows a splash screen with the version text, counts the launch, and then opens the application's
 * main activity class. Navigation is one runnable posted to a main-looper Handler. postNavigation
 * and cancelNavigation keep at most one post pending. Subclasses override
 * scheduleDefaultNavigation to choose the delay, or they call navigateToMain directly.
 */
package jp.co.valmera.appkit.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import databinding.ActivitySplashBinding
import jp.co.valmera.appkit.AppkitApplication
import jp.co.valmera.appkit.services.AppkitInfoService

@SuppressLint("CustomSplashScreen")
open class AppkitSplashActivity : AppCompatActivity() {
    protected lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.versionTextView.text = AppkitInfoService.versionDescription
        scheduleDefaultNavigation()

        AppkitInfoService.incrementLaunchCount()
    }

    private var handler: Handler? = null
    /**
     * Lazy, so the same Runnable instance is both posted and removed. removeCallbacks matches by
     * instance, so a new Runnable on each post could not be cancelled.
     */
    private val splashRunnable by lazy { Runnable { navigateToMain() } }

    open fun scheduleDefaultNavigation() {
        postNavigation(1000)
    }

    open fun navigateToMain() {
        cancelNavigation()
        // If the application is not an AppkitApplication, this returns without starting or
        // finishing anything, and the pending post has already been cancelled.
        val appkitApplication = application as? AppkitApplication ?: return
        val intent = Intent(this, appkitApplication.mainActivityClass.java)
        startActivity(intent)
        // Finishing keeps the splash out of the back stack behind the main activity.
        finish()
    }

    override fun onDestroy() {
        // A destroyed splash, e.g. one recreated on rotation, must not open the main activity.
        cancelNavigation()
        super.onDestroy()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling finishes the splash. Cancelling stops the timer from opening
        // the main activity after the user has left.
        cancelNavigation()
        finish()
    }

    // Replaces any pending navigation with one after the given delay.
    protected fun postNavigation(delayMillis: Long) {
        cancelNavigation()
        handler = Handler(Looper.getMainLooper()).also {
            it.postDelayed(splashRunnable, delayMillis)
        }
    }

    protected fun cancelNavigation() {
        handler?.removeCallbacks(splashRunnable)
        handler = null
    }

    /**
     * Called before an app-open ad is shown, so the logo and progress bar are gone from the
     * screen.
     */
    protected fun removeAdViews() {
        binding.root.removeView(binding.logoImage)
        binding.root.removeView(binding.loadingProgress)
    }
}
