package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.combine

/**
 * Broadcasts our self identity via a Peer Info packet whenever the name
 * resolved from the self id, the peer display names and the module names
 * changes, as long as the link is live.
 */
internal suspend fun syncPeerInfo(
    viewModel: AeryxViewModel,
    bleManager: AeryxBleManager,
) {
    // Emits only after all three flows have produced a value; any later change in one of them
    // resolves and sends again.
    combine(
        viewModel._effectiveSelfID,
        bleManager.peerDisplayNames,
        viewModel.settings.moduleNames,
    ) { selfId, names, moduleNames ->
        viewModel.resolvePeerDisplayName(selfId, names, moduleNames)
    }.collect(PeerInfoSender(bleManager))
}
