/*
 * Writes the default zoom float into preferences with no range check.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putDefaultZoom(zoom: Float) {
    this[SettingsStore.Keys.DEFAULT_ZOOM] = zoom
}
