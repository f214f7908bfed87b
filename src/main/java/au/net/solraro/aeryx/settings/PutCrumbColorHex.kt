/*
 * Stores the crumb colour hex string exactly as given, with no validation.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putCrumbColorHex(hex: String) {
    this[SettingsStore.Keys.CRUMB_COLOR_HEX] = hex
}
