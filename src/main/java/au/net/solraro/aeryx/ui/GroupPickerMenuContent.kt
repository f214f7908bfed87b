/*
 * Fills a dropdown with one item per group in the current membership list. Choosing an item
 * records that group's bit as the pending choice for the peer, then closes the menu.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.model.GroupMembership

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColumnScope.GroupPickerMenuContent(
    peerId: UInt,
    groupMemberships: State<List<GroupMembership>>,
    targetGroupBit: MutableState<Map<UInt, Int?>>,
    groupMenuTarget: MutableState<UInt?>,
) {
    for (group in groupMemberships.value) {
        // The click lambda is remembered per peer and group, so recompositions with the same pair
        // reuse it.
        val onClick = remember(peerId, group) {
            {
                updateGroupMembership(peerId, group, targetGroupBit, groupMenuTarget)
            }
        }

        DropdownMenuItem(
            text = { Text(group.name) },
            onClick = onClick,
        )
    }
}

fun updateGroupMembership(
    peerId: UInt,
    group: GroupMembership,
    targetGroupBit: MutableState<Map<UInt, Int?>>,
    groupMenuTarget: MutableState<UInt?>,
) {
    // Adding a pair builds a new map and replaces any earlier entry for this peer, so the state
    // sees a new value; e.g. {5:1} with peer 5 and bit 3 becomes {5:3}.
    targetGroupBit.value = targetGroupBit.value + (peerId to group.bit)
    // Null closes the open menu.
    groupMenuTarget.value = null
}
