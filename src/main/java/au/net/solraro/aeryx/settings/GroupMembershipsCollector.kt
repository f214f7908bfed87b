/*
 * Turns the stored group memberships JSON from each preferences snapshot into a list for the
 * wrapped collector; an unset key becomes an empty list.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.flow.FlowCollector

internal class GroupMembershipsCollector(
    private val collector: FlowCollector<List<GroupMembership>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val encoded = value[SettingsStore.Keys.GROUP_MEMBERSHIPS_JSON]
        // listFromJSON is only reached with a non-null stored string.
        val decoded = if (encoded == null) emptyList() else GroupMembership.listFromJSON(encoded)
        collector.emit(decoded)
    }
}
