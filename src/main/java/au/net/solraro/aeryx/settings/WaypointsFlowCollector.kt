/*
 * Decodes each preference snapshot into one waypoint list and forwards it downstream.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.Waypoint
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class WaypointsFlowCollector(
    private val downstream: FlowCollector<List<Waypoint>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[SettingsStore.Keys.WAYPOINTS_JSON]
        // A missing WAYPOINTS_JSON key emits an empty list without calling the decoder.
        downstream.emit(if (raw == null) emptyList() else Waypoint.listFromJSON(raw))
    }
}
