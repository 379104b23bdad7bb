/*
 * Receives media-button broadcasts and passes those tagged with a CONTENT or DELETE action to a
 * registered NotificationCallback. createPendingIntent finds this package's only
 * ACTION_MEDIA_BUTTON receiver, targets it explicitly and stores the Action's name in an extra
 * that onReceive reads back. The callback lives in the companion, so it is shared by every
 * receiver instance; setCallback must run before broadcasts arrive, or onReceive drops them
 * entirely, including the base MediaButtonReceiver handling.
 */
package jp.co.valmera.appkit.music.receivers

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.media.session.MediaButtonReceiver

/**
 * Media Notificationからのbroadcastを受け取って、Content/Deleteのイベントを通知します。
 */
class AppkitMusicNotificationReceiver : MediaButtonReceiver() {
    
    /**
     * 通知から送られるPendingIntentを作成します。
     */
    companion object PendingIntentFactory {
        
        /**
         * One slot for all instances: setCallback replaces any earlier callback, and clearCallback
         * empties it for all.
         */
        private var callback: NotificationCallback? = null
        
        /**
         * ACTION_MEDIA_BUTTONを受け取るレシーバを自パッケージ内から検索します。
         * 唯一のものが見つかればそれを返します。
         * 0件、もしくは2件以上の場合にはnullを返します。
         *
         * @param context
         * 検索時に使用するコンテキスト。
         * @return
         * 見つかったレシーバのコンポネント名。
         */
        @SuppressLint("QueryPermissionsNeeded")
        private fun findReceiverComponent(context: Context): ComponentName? {
            val i = Intent(Intent.ACTION_MEDIA_BUTTON)
            i.setPackage(context.packageName)
            val packageManager = context.packageManager
            val resolveInfoList =
                packageManager.queryBroadcastReceivers(i, 0)
            var component: ComponentName? = null
            // 受信可能なコンポネントの数が1件の場合は自動的に特定する。
            if (resolveInfoList.size == 1) {
                val activityInfo = resolveInfoList[0].activityInfo
                component =
                    ComponentName(activityInfo.packageName,
                        activityInfo.name)
            }
            return component
        }
        
        
        /**
         * 検索したレシーバを明示的に指定して、
         * 指定アクションからPendingIntentを生成します。
         *
         * @param context
         * PendingIntentの生成に使用するコンテキスト。
         * @param action
         * 生成するPendingIntentに含まれるアクション。
         * @return
         * 生成したPendingIntent。レシーバが特定できない場合はnull。
         */
        fun createPendingIntent(
            context: Context,
            action: Action
        ): PendingIntent? {
            val component =
                findReceiverComponent(context) ?: return null
            val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
            intent.setComponent(component)
            intent.putExtra(INTENT_KEY_ACTION, action.name)
            // Extras do not count when the system matches PendingIntents, so only the request
            // code, the Action's hashCode, keeps CONTENT apart from DELETE; FLAG_UPDATE_CURRENT
            // overwrites the extra of a matching existing one.
            return PendingIntent.getBroadcast(context, action.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
    
    fun setCallback(newCallback: NotificationCallback) {
        callback = newCallback
    }
    
    fun clearCallback() {
        callback = null
    }
    
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // The callback is read once into a local and used for the whole dispatch.
        val currentCallback = callback ?: return
        super.onReceive(context, intent)
        when {
            intent.hasExtra(INTENT_KEY_ACTION) -> {
                // Example: a broadcast from createPendingIntent(context, Action.DELETE) carries
                // "DELETE" and reaches onDelete; any other value, or no extra, is ignored.
                val action = intent.getStringExtra(INTENT_KEY_ACTION)
                when {
                    action == Action.CONTENT.name
                        -> currentCallback.onContent()
                    action == Action.DELETE.name
                        -> currentCallback.onDelete()
                }
            }
        }
    }
    
    /**
     * Constant names are the extra values, so renaming one changes what onReceive matches.
     */
    enum class Action {
        CONTENT,
        DELETE,
    }
    
    interface NotificationCallback {
        
        fun onContent()
        
        fun onDelete()
    }
}


/**
 * File-private, so only this file writes and reads the action extra.
 */
private val INTENT_KEY_ACTION = "MusicNotificationReceiver.Action"
