/*
 * Exposes stored preferences as a stream of close-range suppression values. Nothing is read until
 * the stream is collected, and each emission passes through CloseRangeSuppressFlowCollector.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CloseRangeSuppressFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        upstream.collect(CloseRangeSuppressFlowCollector(collector))
    }
}
