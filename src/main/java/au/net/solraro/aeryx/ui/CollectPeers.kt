/*
 * Feeds the BLE manager's peer updates into the view model.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

internal suspend fun collectPeers(
    bleManager: AeryxBleManager,
    model: AeryxViewModel,
) {
    // Suspends until the peers flow completes or the calling coroutine is cancelled.
    bleManager.peers.collect(PeersCollector(model))
}
