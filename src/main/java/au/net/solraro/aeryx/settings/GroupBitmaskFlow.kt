/*
 * Turns a stream of group membership lists into a stream of bitmasks. Collecting it collects the
 * upstream and converts each list through GroupBitmaskFlowCollector.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupBitmaskFlow(
    private val upstream: Flow<List<GroupMembership>>,
) : Flow<UInt> {
    override suspend fun collect(collector: FlowCollector<UInt>) {
        upstream.collect(GroupBitmaskFlowCollector(collector))
    }
}
