/*
 * Draws the buttons and the body of a rename-module dialog, and both switch on a shared
 * RenamePhase state. In FORM, the body edits the name. The Send button is enabled only when the
 * trimmed name is not empty, and it runs a RenameModuleSendAction built from the peer, PAN id,
 * icon and both states. WAITING shows a spinner, and SUCCESS shows the confirmed trimmed name.
 * TIMED_OUT and DELIVERY_FAILED explain the outcome and offer Close, which calls onDismiss. Both
 * classes must receive the same phase and name state objects, or the buttons and the body will
 * disagree.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope

internal class RenameModuleDialogContent(
    private val vm: AeryxViewModel,
    private val peer: Peer,
    private val panId: Short,
    private val icon: Byte,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val phase: MutableState<RenamePhase>,
    private val name: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // WAITING and SUCCESS fall into the empty else branch, so no button is shown in those
        // phases.
        when (phase.value) {
            RenamePhase.FORM -> {
                // A new action object is built on each recomposition. It holds the name and phase
                // state objects themselves, not their current values.
                TextButton(
                    onClick = RenameModuleSendAction(
                        vm,
                        peer,
                        panId,
                        icon,
                        name,
                        phase,
                        scope,
                        onDismiss,
                    ),
                    enabled = name.value.trim().isNotEmpty(),
                ) {
                    Text("Send")
                }
            }

            // Both failure phases end the same way here: Close only dismisses the dialog and
            // offers no resend.
            RenamePhase.TIMED_OUT,
            RenamePhase.DELIVERY_FAILED -> {
                TextButton(onClick = onDismiss) {
                    Text("Close")
                }
            }

            else -> { }
        }
    }
}

internal class RenameModuleDialogBody(
    private val phaseState: MutableState<RenamePhase>,
    private val nameState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        when (phaseState.value) {
            RenamePhase.FORM -> {
                // Edits write straight into the shared name state; trimming happens only when the
                // name is checked or displayed.
                TextField(
                    value = nameState.value,
                    onValueChange = { nameState.value = it },
                    label = { Text("Name") },
                    singleLine = true,
                )
            }

            RenamePhase.WAITING -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text("Waiting for the module to confirm.")
                }
            }

            // Trims just as the Send check does, so "  Base " is shown as "Base" confirmed.
            RenamePhase.SUCCESS -> {
                Text("\"${nameState.value.trim()}\" confirmed.")
            }

            RenamePhase.TIMED_OUT -> {
                Text(
                    "Delivered to the module successfully — it just hasn't broadcast a mesh confirmation " +
                        "yet, which needs a GPS fix. It'll show as fully confirmed once it broadcasts.",
                )
            }

            // Uses the theme's error color to set delivery failure apart from the timed-out case.
            RenamePhase.DELIVERY_FAILED -> {
                Text(
                    "The module never acknowledged this over Bluetooth — it likely didn't " +
                        "receive it at all. Check the connection and try again.",
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
