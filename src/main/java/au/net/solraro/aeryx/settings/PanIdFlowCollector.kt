/*
 * Emits the PAN ID that AeryxPacket.panIDFromGroupName derives from each incoming group name, one
 * per name.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.AeryxPacket
import kotlinx.coroutines.flow.FlowCollector

class PanIdFlowCollector(
    private val downstream: FlowCollector<UShort>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        downstream.emit(AeryxPacket.panIDFromGroupName(value))
    }
}
