/*
 * Sets the NAV_AUDIO_GREETING boolean in the preferences, overwriting any earlier value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putNavAudioGreeting(enabled: Boolean) {
    this[SettingsStore.Keys.NAV_AUDIO_GREETING] = enabled
}
