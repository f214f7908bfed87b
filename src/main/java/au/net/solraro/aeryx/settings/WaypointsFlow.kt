/*
 * Adapts a preference-snapshot flow into a waypoint list flow; each collect call subscribes
 * upstream afresh and decodes every snapshot via WaypointsFlowCollector.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.Waypoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class WaypointsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<Waypoint>> {
    override suspend fun collect(collector: FlowCollector<List<Waypoint>>) {
        upstream.collect(WaypointsFlowCollector(collector))
    }
}
