/*
 * Writes the NAV_AUDIO_ENABLED boolean flag into the mutable preferences.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putNavAudioEnabled(enabled: Boolean) {
    this[SettingsStore.Keys.NAV_AUDIO_ENABLED] = enabled
}
