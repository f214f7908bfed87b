/*
 * Records each location fix, including null, as the view model's self location, and offers
 * non-null fixes to the BLE manager for GPS correction.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.model.GeoPoint
import kotlinx.coroutines.flow.FlowCollector

internal class SelfLocationCollector(
        private val viewModel: AeryxViewModel,
        private val bleManager: AeryxBleManager
) : FlowCollector<Location?> {
    override suspend fun emit(loc: Location?) {
        // Load regions for the first fix while no self location is known yet.
        if (viewModel._selfLocation.value == null && loc != null) {
            viewModel.regions.autoLoadIfNeeded(GeoPoint(loc.latitude, loc.longitude))
        }
        // This must come after the null check above, because writing first would hide the first
        // fix.
        viewModel._selfLocation.value = loc
        loc?.let { bleManager.maybeSubmitGpsCorrection(it) }
    }

}
