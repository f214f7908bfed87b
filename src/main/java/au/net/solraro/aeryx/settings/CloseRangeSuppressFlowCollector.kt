/*
 * Turns each preferences snapshot into a close-range suppression value, emitting 80f when the key
 * is absent, so downstream always gets a number.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CloseRangeSuppressFlowCollector(
    private val downstream: FlowCollector<Float>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[SettingsStore.Keys.CLOSE_RANGE_SUPPRESS_METERS] ?: 80f)
    }
}
