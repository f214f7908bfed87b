package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

/**
 * Mirrors [AeryxBleManager.peerDiscoveryOrder] into
 * [AeryxViewModel._peerDiscoveryOrder]'s underlying MutableStateFlow.
 * Collects until cancelled.
 */
suspend fun mirrorPeerDiscoveryOrder(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    // The whole order is overwritten on every emission; no diff is kept against the previous
    // value.
    bleManager.peerDiscoveryOrder.collect { order ->
        viewModel._peerDiscoveryOrder.value = order
    }
}
