/*
 * Exposes stored preferences as a stream of trail display modes, converting each snapshot through
 * TrailDisplayModeFlowCollector when collected.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrailDisplayModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<TrailDisplayMode> {
    override suspend fun collect(collector: FlowCollector<TrailDisplayMode>) {
        upstream.collect(TrailDisplayModeFlowCollector(collector))
    }
}
