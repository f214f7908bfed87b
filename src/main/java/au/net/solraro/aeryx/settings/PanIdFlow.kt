/*
 * Exposes a stream of group names as a stream of PAN IDs, converting each name through
 * PanIdFlowCollector when collected.
 */
package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PanIdFlow(
    private val upstream: Flow<String>,
) : Flow<UShort> {
    override suspend fun collect(collector: FlowCollector<UShort>) {
        upstream.collect(PanIdFlowCollector(collector))
    }
}
