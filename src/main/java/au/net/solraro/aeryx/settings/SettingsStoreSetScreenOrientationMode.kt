/*
 * Stores a screen-orientation mode under its preference key as the mode's storageKey, not as the
 * mode object itself.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetScreenOrientationMode(
    private val mode: ScreenOrientationMode,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.SCREEN_ORIENTATION] = mode.storageKey
    }
}
