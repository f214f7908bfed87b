/*
 * Maps each preferences snapshot to a follow mode by passing the stored key, which is null when
 * unset, to FollowMode.fromStorageKey.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class FollowModeFlowCollector(
    private val downstream: FlowCollector<FollowMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(FollowMode.fromStorageKey(value[SettingsStore.Keys.FOLLOW_MODE]))
    }
}
