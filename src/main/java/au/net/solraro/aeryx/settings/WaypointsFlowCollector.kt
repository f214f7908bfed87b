package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.Waypoint
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class WaypointsFlowCollector<T : Preferences?>(
    private val downstream: FlowCollector<List<Waypoint>>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value!!
        // A missing key yields an empty list; otherwise the stored JSON is parsed.
        val raw = preferences[SettingsStore.Keys.WAYPOINTS_JSON]
        downstream.emit(if (raw == null) emptyList() else Waypoint.listFromJSON(raw))
    }
}
