/*
 * Exposes stored preferences as a stream of module-to-icon maps. Collecting it collects the
 * upstream and decodes each snapshot through ModuleIconsFlowCollector.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ModuleIconsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Map<UInt, UByte>> {
    override suspend fun collect(collector: FlowCollector<Map<UInt, UByte>>) {
        upstream.collect(ModuleIconsFlowCollector(collector))
    }
}
