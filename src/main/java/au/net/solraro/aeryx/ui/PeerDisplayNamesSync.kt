/*
 * Forwards the BLE manager's peer display-name flow into the view model through
 * PeerDisplayNamesCollector.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observePeerDisplayNames(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    bleManager.peerDisplayNames.collect(PeerDisplayNamesCollector(viewModel))
}
