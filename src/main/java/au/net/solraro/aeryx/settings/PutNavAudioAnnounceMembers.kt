/*
 * Writes the NAV_AUDIO_ANNOUNCE_MEMBERS boolean flag into the preferences being edited.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putNavAudioAnnounceMembers(enabled: Boolean) {
    this[SettingsStore.Keys.NAV_AUDIO_ANNOUNCE_MEMBERS] = enabled
}
