/*
 * Feeds every phone location update into a SelfLocationCollector, suspending the caller until that
 * flow stops emitting.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeLocation(viewModel: AeryxViewModel, bleManager: AeryxBleManager) {
    viewModel.phoneSensor.location.collect(SelfLocationCollector(viewModel, bleManager))
}
