/*
 * Streams the stored device-ID set from settings into MyDeviceIdsCollector, suspending the caller
 * while settings keep emitting.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeMyDeviceIds(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    viewModel.settings.myDeviceIDs.collect(MyDeviceIdsCollector(viewModel, bleManager))
}
