/*
 * Confirms leaving a group. It launches removal of the membership, keyed by its bit, from stored
 * settings, and clears pendingLeave right away.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LeaveGroupButton(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    membership: GroupMembership,
    pendingLeave: MutableState<GroupMembership?>,
) {
    // pendingLeave becomes null without waiting for the launched save to complete or succeed.
    TextButton(
        onClick = {
            scope.launch { vm.settings.leaveGroup(membership.bit) }
            pendingLeave.value = null
        },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
    ) { Text("Leave") }
}
