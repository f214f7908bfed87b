/*
 * Writes the given meters float under CLOSE_RANGE_SUPPRESS_METERS, replacing any stored value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putCloseRangeSuppressMeters(meters: Float) {
    this[SettingsStore.Keys.CLOSE_RANGE_SUPPRESS_METERS] = meters
}
