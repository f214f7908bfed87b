/*
 * Sets the NAV_AUDIO_BT_ONLY boolean, replacing whatever value was there.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putNavAudioBtOnly(enabled: Boolean) {
    this[SettingsStore.Keys.NAV_AUDIO_BT_ONLY] = enabled
}
