/*
 * Mirrors each emitted device-ID set into the view model's state and then passes the same set to
 * the BLE manager.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.flow.FlowCollector

internal class MyDeviceIdsCollector(
    private val viewModel: AeryxViewModel,
    private val bleManager: AeryxBleManager,
) : FlowCollector<Set<UInt>> {
    override suspend fun emit(value: Set<UInt>) {
        viewModel._myDeviceIDs.value = value
        bleManager.updateMyDeviceIDs(value)
    }

}
