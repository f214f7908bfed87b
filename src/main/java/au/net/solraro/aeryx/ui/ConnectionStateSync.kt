package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

/**
 * Reacts to BLE link transitions: each time the link becomes live, the
 * Peer Info message is sent and the nav audio peer tracking is reset.
 */
internal suspend fun watchConnectionState(
    bleManager: AeryxBleManager,
    viewModel: AeryxViewModel,
) {
    // Never returns while the state flow is active, so each transition reaches the collector in
    // order.
    bleManager.connectionState.collect(ConnectionStateCollector(bleManager, viewModel))
}
