/*
 * Loads the preference_settings screen and, for each key given through create or setKeys, keeps
 * that preference's summary showing the selected list entry. Keys live in a plain field rather
 * than fragment arguments, so they must be set before onCreatePreferences, and a fresh instance
 * starts with none. Each bound preference gets the shared listener, which is also called once by
 * hand with the stored value.
 */
package jp.co.valmera.appkit.fragments

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import jp.co.valmera.appkit.R

class SummaryPreferenceFragment : PreferenceFragmentCompat() {

    companion object PreferenceFragmentFactory {
        fun create(keys: Array<String>): SummaryPreferenceFragment =
            SummaryPreferenceFragment().apply {
                setKeys(keys)
            }
    }

    private var keys: Array<String>? = null

    fun setKeys(keys: Array<String>?) {
        this.keys = keys
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_settings, rootKey)
        keys?.forEach {
            // findPreference returns null for a key not in the screen, and bindSummary skips it.
            bindSummary(findPreference(it))
        }
    }

    /**
     * Only ListPreference summaries change: a value found at index 1 of the entry values shows
     * entries[1], and a value not found shows an empty summary. Returning true lets every change
     * be saved.
     */
    private val changeListener = Preference.OnPreferenceChangeListener { preference, value ->
        val stringValue = value.toString()
        if (preference is ListPreference) {
            val index = preference.findIndexOfValue(stringValue)
            val summary = if (index >= 0) {
                preference.entries[index]
            } else {
                ""
            }
            preference.summary = summary
        }

        true
    }

    private fun bindSummary(preference: Preference?) {
        if (preference == null)
            return

        preference.onPreferenceChangeListener = changeListener

        val preferences = PreferenceManager.getDefaultSharedPreferences(preference.context)
        // getString throws ClassCastException if the stored value under this key is not a string.
        val preferenceString = preferences.getString(preference.key, "")
        // Calling the listener directly fills the summary at bind time instead of waiting for the
        // first change.
        changeListener.onPreferenceChange(preference, preferenceString)
    }

}
