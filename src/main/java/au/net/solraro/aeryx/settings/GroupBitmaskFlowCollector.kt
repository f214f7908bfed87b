/*
 * Folds each membership list into one unsigned bitmask and emits one value per list.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.flow.FlowCollector

class GroupBitmaskFlowCollector(
    private val downstream: FlowCollector<UInt>,
) : FlowCollector<List<GroupMembership>> {
    override suspend fun emit(value: List<GroupMembership>) {
        // One bit set per group the user belongs to.
        var bitmask = 0u
        value.forEach { membership ->
            bitmask = bitmask or (1 shl membership.bit).toUInt()
        }
        // Memberships with bits 0 and 3 give 0b1001, which is 9u. An empty list emits 0u, and
        // repeated bits leave the mask unchanged.
        downstream.emit(bitmask)
    }
}
