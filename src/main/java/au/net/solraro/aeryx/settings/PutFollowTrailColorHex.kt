/*
 * Stores the follow trail colour hex string as given, without validation.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putFollowTrailColorHex(hex: String) {
    this[SettingsStore.Keys.FOLLOW_TRAIL_COLOR_HEX] = hex
}
