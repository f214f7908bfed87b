package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

/**
 * Mirrors [AeryxBleManager.peerIcons] into [AeryxViewModel._peerIcons]'s
 * underlying MutableStateFlow. Collects until cancelled.
 */
suspend fun MirrorPeerIcons(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    // Each emission replaces the whole map, so the view model never merges with stale entries.
    bleManager.peerIcons.collect { icons ->
        viewModel._peerIcons.value = icons
    }
}
