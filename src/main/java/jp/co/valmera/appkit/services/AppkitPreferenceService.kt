/*
 * Wraps the application instance's default SharedPreferences, created lazily on first use, so the
 * application must exist by then. Writes use apply, which updates memory at once and persists to
 * disk asynchronously.
 */
package jp.co.valmera.appkit.services

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import jp.co.valmera.appkit.AppkitApplication

object AppkitPreferenceService {
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(AppkitApplication.instance)
    }
    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }
    fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }
    fun getString(key: String, defValue: String = ""): String {
        // An absent key can yield null here; that falls back to defValue, so callers always get a
        // non-null String.
        return sharedPreferences.getString(key, defValue) ?: defValue
    }
    fun putBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }
    fun putFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }
    fun putInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }
    fun putString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }
}
