package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope

/**
 * Dialog buttons depend on the rename phase: Send in the form, Close after a timeout or delivery
 * failure, and nothing in any other phase.
 */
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
        when (phase.value) {
            RenamePhase.FORM -> {
                // A new send action is created on each recomposition and reads name and phase
                // state when clicked.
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

            // Both failure phases end only through dismissal; no retry is offered here.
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
