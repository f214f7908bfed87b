/*
 * Sets the DEBUG_PACKET_LOGGING boolean in the mutable preferences, overwriting any earlier value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putDebugPacketLogging(enabled: Boolean) {
    this[SettingsStore.Keys.DEBUG_PACKET_LOGGING] = enabled
}
