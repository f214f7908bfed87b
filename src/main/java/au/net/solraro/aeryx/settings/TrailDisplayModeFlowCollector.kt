/*
 * Maps each preferences snapshot to a trail display mode by passing the stored value, which is
 * null when the key is unset, to TrailDisplayMode.fromStorageValue.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class TrailDisplayModeFlowCollector(
    private val downstream: FlowCollector<TrailDisplayMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(TrailDisplayMode.fromStorageValue(value[SettingsStore.Keys.TRAIL_DISPLAY_MODE]))
    }
}
