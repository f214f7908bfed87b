/*
 * Writes the captured palette toggle into the given mutable preferences each time it is invoked.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetWazePaletteEnabled(
    private val enabled: Boolean,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.WAZE_PALETTE_ENABLED] = enabled
    }
}
