/*
 * Exposes stored preferences as a stream of peer source display modes, converting each snapshot
 * through PeerSourceDisplayModeFlowCollector when collected.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PeerSourceDisplayModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<PeerSourceDisplayMode> {
    override suspend fun collect(collector: FlowCollector<PeerSourceDisplayMode>) {
        upstream.collect(PeerSourceDisplayModeFlowCollector(collector))
    }
}
