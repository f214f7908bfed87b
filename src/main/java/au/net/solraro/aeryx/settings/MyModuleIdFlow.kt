/*
 * Wraps a preference-snapshot flow so each collector receives the MY_MODULE_ID value as a nullable
 * UInt, via MyModuleIdFlowCollector.
 */
package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class MyModuleIdFlow(
    private val upstream: Flow<Preferences>,
) : Flow<UInt?> {
    override suspend fun collect(collector: FlowCollector<UInt?>) {
        upstream.collect(MyModuleIdFlowCollector(collector))
    }
}
