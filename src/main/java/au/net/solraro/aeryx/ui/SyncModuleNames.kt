package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.first

/** Copies BLE-reported display names into the persisted [SettingsStore.moduleNames]
 *  map, keyed by the peer id. Only peers present in [AeryxBleManager.peers] with
 *  gpsSource == 0 are written, and only when the stored name differs.
 *  Collects until cancelled. */
internal suspend fun syncModuleNames(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    bleManager.peerDisplayNames.collect { names ->
        val saved = viewModel.settings.moduleNames.first()
        val peers = bleManager.peers.value
        names.forEach { (id, name) ->
            val isPhone = peers[id]?.gpsSource == 0
            // Writes only on change, so repeated identical names cause no store writes.
            if (isPhone && saved[id] != name) viewModel.settings.setModuleName(name, id)
        }
    }
}
