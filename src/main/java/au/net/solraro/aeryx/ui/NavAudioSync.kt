/*
 * Combines the BLE peer map with the latest self location. A change in either one pairs them again
 * and runs NavAudioCollector.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

internal suspend fun CoroutineScope.observeNavAudio(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    combine(bleManager.peers, viewModel._selfLocation) { p, loc ->
        viewModel.pairPeersWithLocation(p, loc)
    }.collect(NavAudioCollector(viewModel, bleManager))
}
