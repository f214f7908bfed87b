/*
 * Writes each emitted peer map, keyed by UInt, into the view model's peer state, replacing the
 * previous map.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.flow.FlowCollector

internal class PeersCollector(private val model: AeryxViewModel) : FlowCollector<Map<UInt, Peer>> {
    override suspend fun emit(value: Map<UInt, Peer>) {
        model._peers.value = value
    }
}
