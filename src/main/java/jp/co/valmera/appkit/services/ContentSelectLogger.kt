/*
 * Sends select_content events to Firebase Analytics, getting the analytics instance lazily from
 * the application context on first log.
 */
package jp.co.valmera.appkit.services

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import jp.co.valmera.appkit.AppkitApplication

object ContentSelectLogger {
    private val firebaseAnalytics: FirebaseAnalytics? by lazy { FirebaseAnalytics.getInstance(AppkitApplication.context) }

    fun logRequestSelected(id: String) = logSelectContent("request", id)
    fun logSelectContent(contentType: String, id: String) {
        val analytics = firebaseAnalytics ?: return
        analytics.logEvent("select_content", Bundle().apply {
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
            // A blank id is left out, so the event carries only the content type.
            if (id.isNotBlank()) {
                putString(FirebaseAnalytics.Param.ITEM_ID, id)
            }
        })
    }
}
