/*
 * Forwards the PAN_LOCK_SECONDS float from each Preferences snapshot downstream, substituting
 * 20.0f whenever the key is absent, so downstream always gets a value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PanLockSecondsCollector(private val downstream: FlowCollector<Float>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(value[SettingsStore.Keys.PAN_LOCK_SECONDS] ?: 20.0f)
}
