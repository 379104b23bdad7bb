/*
 * Robolectric tests for the phrase-list player and its parts. The first test opens the package
 * board, follows its phrase button to the phrase list, and joins the list's controller to the
 * browser service by hand. It then checks the play order, the row highlight, the pause on a focus
 * loss, the toolbar's play and pause items, and teardown. The other tests cover MediaQueue
 * wrap-around, a playlist that cannot play, notification actions and the notification receiver's
 * callback. routeMediaSessions must be installed before any session is created, because only
 * sessions made after the swap go through it. The tests share state through the MusicState and
 * Curriculum singletons, and each test sets the values it needs.
 */
package jp.co.valmera.drill

import android.content.ComponentName
import android.app.NotificationManager
import android.media.AudioManager
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import app.musicitem.MusicItem
import app.musicstate.MusicState
import jp.co.valmera.appkit.music.receivers.AppkitMusicNotificationReceiver
import jp.co.valmera.appkit.music.services.MediaQueue
import android.content.Intent
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.os.Binder
import android.support.v4.media.session.MediaControllerCompat
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import app.drill.curriculum.Curriculum
import androidx.media.MediaBrowserServiceCompat
import jp.co.valmera.appkit.music.services.AppkitMusicBrowserService
import jp.co.valmera.appkit.music.services.AppkitMusicService
import jp.co.valmera.drill.activities.DrillCurriculumPackageActivity
import jp.co.valmera.drill.activities.DrillCurriculumPhraseListActivity
import jp.co.valmera.drill.adapters.DrillSelectableListAdapter
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PhraseListTest {
    /**
     * Sentinel that a proxy handler returns to mean "not answered here". It is compared by
     * identity, so any real result, including null, is passed through unchanged.
     */
    private val unhandled = Any()

    /**
     * Builds a dynamic proxy for the interface [type]. Every call goes to [handle] first. When the
     * handler returns unhandled, the same method is invoked instead on a Robolectric deep proxy of
     * that interface.
     */
    private fun <T> proxy(type: Class<T>, handle: (Method, Array<Any?>) -> Any?): T {
        val fallback = ReflectionHelpers.createDeepProxy(type)
        return type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            val values = args ?: arrayOf()
            handle(method, values).let { if (it === unhandled) method.invoke(fallback, *values) else it }
        })
    }

    /**
     * Robolectric's media session service drops every call, so no controller reaches a session.
     * This one does what the system service does for the app: controller commands go to the
     * session's callback, and the session's metadata goes to the controllers.
     */
    private fun routeMediaSessions(controllers: () -> List<MediaController>) {
        // The fake session manager answers only createSession; every other manager call goes to
        // the fallback.
        val manager = proxy(ISessionManager::class.java) { method, args ->
            if (method.name != "createSession") return@proxy unhandled
            // Takes the session callback from the second createSession argument by position, so
            // this depends on that parameter order.
            val callback = args[1] as ISessionCallback
            // Each controller command is mapped to the callback method named "on" plus the
            // capitalised command name, with two more parameters. For example, a one-argument
            // command "pause" looks for a three-parameter "onPause" and is called with the first
            // argument, then 0 and 0, then any remaining arguments.
            val controller = proxy(ISessionController::class.java) { command, values ->
                val name = "on" + command.name.replaceFirstChar(Char::uppercase)
                // Commands without a matching callback method yield unhandled and fall through to
                // the deep proxy.
                ISessionCallback::class.java.methods.firstOrNull { it.name == name && it.parameterCount == values.size + 2 }
                    ?.invoke(callback, values[0], 0, 0, *values.copyOfRange(1, values.size)) ?: unhandled
            }
            // This session proxy is the value returned from createSession.
            proxy(ISession::class.java) { call, values ->
                when (call.name) {
                    "getController" -> controller
                    "setMetadata" -> controllers().forEach {
                        // The shadow's metadata is set first so that getMetadata returns the new
                        // value. The following line then notifies the controller's registered
                        // callbacks.
                        shadowOf(it).setMetadata(values[0] as MediaMetadata)
                        shadowOf(it).executeOnMetadataChanged(values[0] as MediaMetadata)
                    }
                    else -> unhandled
                }
            }
        }
        // Replaces the private mService field of the application's MediaSessionManager, so every
        // session created after this call is served by the fake manager.
        val sessions = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager::class.java)
        MediaSessionManager::class.java.getDeclaredField("mService").apply { isAccessible = true }.set(sessions, manager)
    }

    /**
     * Reads a private field declared on the object's own class; superclass fields are not found. A
     * null owner yields null, and an unknown name throws NoSuchFieldException.
     */
    private fun field(owner: Any?, name: String): Any? =
        owner?.javaClass?.getDeclaredField(name)?.apply { isAccessible = true }?.get(owner)

    @Test
    fun phraseListPlaysDoneQuizzesInOrderAndHighlightsTheRow() {
        val app = RuntimeEnvironment.getApplication() as DrillApplication
        // Selects curriculum 1, level 1-1 and package 1, and marks the first quiz Done so the
        // phrase list has a finished quiz to play.
        Curriculum.challengingId = "1"
        Curriculum.Level.challengingId = "1-1"
        app.sessionManager.selectPackage("1")
        app.sessionManager.challengePackage.quizzes[0].markDone()
        TestAudio.registerDecoder()

        // The board is fully set up, and its phrase button starts the phrase list. The intent it
        // started is captured so the list can be built with it.
        val board = Robolectric.buildActivity(DrillCurriculumPackageActivity::class.java).setup().get()
        board.findViewById<View>(R.id.phraseButton).performClick()
        val intent = shadowOf(board).nextStartedActivity

        // The service is created after the screen (it reads the screen's playlist) and answers
        // the browser's bind with its own binder.
        val component = ComponentName(app, AppkitMusicBrowserService::class.java)
        // The browser binds with the MediaBrowserServiceCompat interface action, so the fake bind
        // is registered for that action plus the service's component.
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        // Only built here, not created, so it can be created after the screen.
        val serviceController = Robolectric.buildService(AppkitMusicBrowserService::class.java)
        // The binder asks the service for its interface only when queried. It can therefore be
        // registered before the service exists, as long as nothing queries it before
        // serviceController.create().
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, object : Binder() {
            override fun queryLocalInterface(descriptor: String) = serviceController.get().onBind(bind)!!.queryLocalInterface(descriptor)
        })
        // The screen is built but not created, so that routeMediaSessions is in place before the
        // screen or the service makes a session.
        val screen = Robolectric.buildActivity(DrillCurriculumPhraseListActivity::class.java, intent)
        // Collects the screen's music-service controller, if one is connected yet, and the
        // service's own session controller. listOfNotNull drops the screen's controller while it
        // is still absent.
        routeMediaSessions {
            val musicService = field(screen.get(), "musicService") as AppkitMusicService?
            listOfNotNull(field(musicService, "controller"), serviceController.get().session.controller)
                .map { (it as MediaControllerCompat).mediaController as MediaController }
        }
        screen.create()
        serviceController.create()
        screen.start().resume().visible()

        val service = serviceController.get()
        val adapter = screen.get().findViewById<ListView>(R.id.listView).adapter as DrillSelectableListAdapter
        // Connected: the first Done question plays and its row is highlighted.
        assertTrue(TestAudio.runUntil { adapter.selectedPosition == 1 && service.playbackService.isPlaying })
        // Question 1, then its answer, then question 2: the highlight moves to the next row.
        assertTrue(TestAudio.runUntil { adapter.selectedPosition == 2 })

        // A call takes the audio focus for a moment: playback pauses.
        val audio = app.getSystemService(AudioManager::class.java)
        // Plays the system's role by calling the listener from the last audio-focus request with a
        // transient loss.
        shadowOf(audio).lastAudioFocusRequest.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertTrue(TestAudio.runUntil { !service.playbackService.isPlaying })
        // The menu's play and pause.
        val menu = screen.get().findViewById<Toolbar>(R.id.toolbar).menu
        // The play item is expected to hide while playing and to show again once paused.
        menu.performIdentifierAction(R.id.play_Item, 0)
        assertTrue(TestAudio.runUntil { service.playbackService.isPlaying && !menu.findItem(R.id.play_Item).isVisible })
        menu.performIdentifierAction(R.id.pause_Item, 0)
        assertTrue(TestAudio.runUntil { !service.playbackService.isPlaying && menu.findItem(R.id.play_Item).isVisible })
        // Leaving the screen stops the service, and the screen's controller hears no more events.
        val controller = (field(field(screen.get(), "musicService"), "controller") as MediaControllerCompat).mediaController as MediaController
        screen.pause().stop().destroy()
        // Runs the work queued on the main looper by the teardown, so that the stop and the
        // callback removal have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(controller).callbacks.isEmpty())
    }

    /**
     * Builds a playlist entry whose media id and title are both [id].
     */
    private fun item(id: String) = MusicItem().apply { mediaId = id; title = id }

    @Test
    fun queueWrapsAroundAndFallsBackOnUnknownIds() {
        // The queue reads the global MusicState.playlist, so the playlist is set before the queue
        // is made.
        MusicState.playlist = listOf("a", "b", "c").map(::item)
        val queue = MediaQueue()
        // Trace: next of "a" is "b", next of "c" wraps to "a", and the unknown "x" gives "a".
        assertEquals(listOf("b", "c", "a", "a"), listOf("a", "b", "c", "x").map(queue::getNextMediaId))
        // Previous of "a" wraps to "c", and the unknown "x" also gives "c".
        assertEquals(listOf("c", "a", "b", "c"), listOf("a", "b", "c", "x").map(queue::getPreviousMediaId))
        // Metadata for an unknown id falls back to the first entry, "a".
        assertEquals("a", queue.getMetadata("x").description.mediaId)
        // Queue ids are the playlist positions 0, 1 and 2.
        assertEquals(listOf(0L, 1L, 2L), queue.queueItems.map { it.queueId })
    }

    @Test
    fun aListWithoutAPlayableTrackStopsSkipping() {
        // Both items carry only an id and a title. The test expects the play request to return
        // with playback off.
        MusicState.playlist = listOf("a", "b").map(::item)
        val service = Robolectric.buildService(AppkitMusicBrowserService::class.java).create().get()
        service.playbackService.sessionCallback.onPlayFromMediaId("a", null)
        assertFalse(service.playbackService.isPlaying)
    }

    @Test
    fun notificationShowsPauseWhilePlayingAndPlayWhenPaused() {
        val app = RuntimeEnvironment.getApplication()
        // Sets the global class that MusicState hands out, before the service is created.
        MusicState.serviceClass = DrillCurriculumPhraseListActivity::class.java
        MusicState.playlist = listOf("a", "b").map(::item)
        // lateinit lets the router's lambda refer to the service before it is assigned. The lambda
        // runs only on setMetadata, which happens after the assignment.
        lateinit var service: AppkitMusicBrowserService
        routeMediaSessions { listOf(service.session.controller.mediaController as MediaController) }
        service = Robolectric.buildService(AppkitMusicBrowserService::class.java).create().get()
        service.session.isActive = true
        // The metadata for "a" reaches the controllers through routeMediaSessions, and its title
        // is later checked as the notification's content title.
        service.session.setMetadata(service.musicResourceManager.getMetadata("a"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Sets the playback state, runs the queued main-looper work, and returns the action titles
        // of notification 1, or null when that notification is gone.
        fun actionsAt(state: Int): List<String>? {
            service.session.setPlaybackState(PlaybackStateCompat.Builder().setState(state, 0, 1f).build())
            shadowOf(Looper.getMainLooper()).idle()
            return notifications.getNotification(1)?.actions?.map { it.title.toString() }
        }
        // While playing, the middle action is PAUSE; the next line expects PLAY once paused.
        assertEquals(listOf("PREVIOUS", "PAUSE", "NEXT"), actionsAt(PlaybackStateCompat.STATE_PLAYING))
        assertEquals(listOf("PREVIOUS", "PLAY", "NEXT"), actionsAt(PlaybackStateCompat.STATE_PAUSED))
        assertEquals("a", shadowOf(notifications.getNotification(1)).contentTitle)
        // A stop through the transport controls is expected to remove notification 1.
        service.session.controller.transportControls.stop()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, notifications.getNotification(1))
    }

    @Test
    fun notificationTapAndSwipeReachTheCallbackWhileOneIsSet() {
        val app = RuntimeEnvironment.getApplication()
        val calls = mutableListOf<String>()
        val receiver = AppkitMusicNotificationReceiver()
        // The callback records each event, so both the order and the count of deliveries can be
        // checked.
        receiver.setCallback(object : AppkitMusicNotificationReceiver.NotificationCallback {
            override fun onContent() { calls += "content" }
            override fun onDelete() { calls += "delete" }
        })
        // The content intent is kept so it can be sent again after the callback is cleared.
        val content = AppkitMusicNotificationReceiver.createPendingIntent(app, AppkitMusicNotificationReceiver.Action.CONTENT)!!
        content.send()
        AppkitMusicNotificationReceiver.createPendingIntent(app, AppkitMusicNotificationReceiver.Action.DELETE)!!.send()
        // Delivers the queued broadcasts to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("content", "delete"), calls)
        // After clearCallback, resending the content intent must not record anything, so the count
        // stays at 2.
        receiver.clearCallback()
        content.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, calls.size)
    }
}
