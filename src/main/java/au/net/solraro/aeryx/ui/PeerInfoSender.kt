/*
 * Sends each emitted name as a Peer Info packet while the link is live.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.FlowCollector

internal class PeerInfoSender(
    private val bleManager: AeryxBleManager,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Names emitted while not live are dropped.
        if (bleManager.connectionState.value.isLive) {
            bleManager.sendPeerInfo(value)
        }
    }
}
