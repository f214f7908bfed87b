/*
 * Forwards the DEFAULT_ZOOM float from each Preferences snapshot downstream, substituting 14.0f
 * whenever the key is absent, so downstream always gets a value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DefaultZoomCollector(private val downstream: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(value[SettingsStore.Keys.DEFAULT_ZOOM] ?: 14.0f)
}
