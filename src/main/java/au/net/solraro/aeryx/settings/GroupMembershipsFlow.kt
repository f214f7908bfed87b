/*
 * Publishes stored group memberships as a flow of lists: each collect runs upstream preferences
 * through a new GroupMembershipsCollector, one list per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GroupMembershipsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<GroupMembership>> {
    override suspend fun collect(collector: FlowCollector<List<GroupMembership>>) {
        upstream.collect(GroupMembershipsCollector(collector))
    }
}
