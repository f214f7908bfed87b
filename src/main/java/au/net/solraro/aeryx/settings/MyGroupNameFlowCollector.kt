/*
 * Reads the group name from each preference snapshot and forwards it downstream, one string per
 * snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class MyGroupNameFlowCollector(
    private val downstream: FlowCollector<String>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key falls back to "AERYX", so downstream never receives null.
        downstream.emit(value[SettingsStore.Keys.MY_GROUP_NAME] ?: "AERYX")
    }
}
