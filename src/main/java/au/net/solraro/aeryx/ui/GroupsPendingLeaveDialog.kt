/*
 * Shows a leave confirmation while pendingLeave holds a group, and renders nothing when it is
 * null. Confirming hands the group and the state to LeaveGroupButton. Dismissing or pressing
 * Cancel sets pendingLeave back to null.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.GroupMembership
import kotlinx.coroutines.CoroutineScope

/**
 * "Leave <name>?" confirmation.
 */
@Composable
internal fun GroupsPendingLeaveDialog(scope: CoroutineScope, vm: AeryxViewModel, pendingLeave: MutableState<GroupMembership?>) {
    // Reading pendingLeave.value during composition subscribes this composable to it, so setting
    // it to null removes the dialog on the next recomposition.
    val g = pendingLeave.value ?: return
    // Leave leaves the group; Cancel only clears the pending state.
    AlertDialog(
        onDismissRequest = { pendingLeave.value = null },
        title = { Text("Leave ${g.name}?") },
        text = {
            Text(
                "Your group key for this group will be removed. " +
                    "You can rejoin any time if a member shares the code again.",
            )
        },
        confirmButton = {
            LeaveGroupButton(scope, vm, g, pendingLeave)
        },
        dismissButton = {
            TextButton(onClick = { pendingLeave.value = null }) { Text("Cancel") }
        },
    )
}
