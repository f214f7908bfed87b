/*
 * Stores the chosen trail display mode's storageValue under its preference key when invoked.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetTrailDisplayMode(
    private val mode: TrailDisplayMode,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.TRAIL_DISPLAY_MODE] = mode.storageValue
    }
}
