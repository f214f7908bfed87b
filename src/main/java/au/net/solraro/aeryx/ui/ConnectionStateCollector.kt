/*
 * Collects connection states and, for each live one, sends Peer Info with our self module name,
 * then resets nav audio peer tracking.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.FlowCollector

internal class ConnectionStateCollector(
    private val bleManager: AeryxBleManager,
    private val viewModel: AeryxViewModel,
) : FlowCollector<AeryxBleManager.ConnectionState> {
    override suspend fun emit(value: AeryxBleManager.ConnectionState) {
        if (!value.isLive) return
        val name = viewModel.selfModuleDisplayName(bleManager)
        bleManager.sendPeerInfo(name)
        // Nothing is reset when navAudio is null.
        viewModel.navAudio?.resetPeerTracking()
    }
}
