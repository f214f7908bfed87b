/*
 * Maps each preferences snapshot to a peer source display mode by passing the stored value, which
 * is null when the key is unset, to PeerSourceDisplayMode.fromStorageValue.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class PeerSourceDisplayModeFlowCollector(
    private val downstream: FlowCollector<PeerSourceDisplayMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(PeerSourceDisplayMode.fromStorageValue(value[SettingsStore.Keys.PEER_SOURCE_DISPLAY_MODE]))
    }
}
