/*
 * Checks the app's start. The application has loaded the shipped curriculum index before any
 * activity runs, and the splash shows a version, then opens the index and finishes. A second test
 * recreates the splash before its timer fires and checks that the index is started only once.
 */
package jp.co.valmera.drill

import org.robolectric.RuntimeEnvironment
import app.drill.curriculum.Curriculum
import jp.co.valmera.appkit.ad.activities.AppkitAdSplashActivity
import jp.co.valmera.drill.activities.DrillIndexActivity
import jp.co.valmera.drill.enum_.DrillType
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherOpensIndexWithShippedIndexLoaded() {
        val app = RuntimeEnvironment.getApplication() as DrillApplication
        // The store is read before any activity is built, so the index must already have been
        // loaded by the application itself.
        val store = app.sessionManager.getDataStore()
        assertEquals(DrillType.Curriculum, store.type)
        assertEquals(listOf("1", "2", "3"), store.curricula.map(Curriculum::id))

        val splash = Robolectric.buildActivity(AppkitAdSplashActivity::class.java).setup().get()
        assertTrue(splash.findViewById<android.widget.TextView>(R.id.versionTextView).text.isNotEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(DrillIndexActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splashRecreatedBeforeItsTimerOpensTheIndexOnce() {
        Robolectric.buildActivity(AppkitAdSplashActivity::class.java).setup().recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val app = RuntimeEnvironment.getApplication()
        assertEquals(DrillIndexActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Each nextStartedActivity call takes one intent off the queue, so null here means the
        // recreated splash started no second index.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
