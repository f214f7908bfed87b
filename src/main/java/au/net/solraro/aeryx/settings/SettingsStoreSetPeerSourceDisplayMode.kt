/*
 * Saves a peer-source display mode under one preference key as the mode's storageValue, not as the
 * mode object itself.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetPeerSourceDisplayMode(
    private val mode: PeerSourceDisplayMode,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.PEER_SOURCE_DISPLAY_MODE] = mode.storageValue
    }
}
