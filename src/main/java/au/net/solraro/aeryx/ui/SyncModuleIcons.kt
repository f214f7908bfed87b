package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.first

/**
 * Copies BLE-reported icons into the persisted [SettingsStore.moduleIcons] map,
 * keyed by the peer id. Only peers present in [AeryxBleManager.peers] with
 * `gpsSource == 0` are written, and only when the stored icon differs.
 * Collects until cancelled.
 */
internal suspend fun syncModuleIcons(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    bleManager.peerIcons.collect { icons ->
        val persisted = viewModel.settings.moduleIcons.first()
        val peers = bleManager.peers.value
        icons.forEach { (id, icon) ->
            val isPhone = peers[id]?.gpsSource == 0
            if (isPhone && persisted[id] != icon) {
                // Icon comes first, id second in this call.
                viewModel.settings.setModuleIcon(icon, id)
            }
        }
    }
}
