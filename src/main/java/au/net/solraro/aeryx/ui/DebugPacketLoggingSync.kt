package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

/**
 * Mirrors the debug packet logging setting into the BLE manager.
 */
internal suspend fun syncDebugPacketLogging(
    viewModel: AeryxViewModel,
    bleManager: AeryxBleManager,
) {
    // Suspends for as long as the settings flow stays active, so the caller should run this in its
    // own coroutine.
    viewModel.settings.debugPacketLogging.collect { bleManager.updateDebugPacketLogging(it) }
}
