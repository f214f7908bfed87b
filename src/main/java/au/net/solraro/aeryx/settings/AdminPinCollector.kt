/*
 * Forwards the ADMIN_PIN string from each Preferences snapshot downstream, emitting a fixed
 * default when the key is unset, so downstream never receives null.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class AdminPinCollector(private val downstream: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) = downstream.emit(value[SettingsStore.Keys.ADMIN_PIN] ?: "1234")
}
