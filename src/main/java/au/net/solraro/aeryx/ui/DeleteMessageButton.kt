/*
 * Deletes a single message once the user confirms. confirmDeleteMessage passes the message to the
 * view model's ble object for deletion, then sets pendingDeleteMessage to null to close the
 * prompt. DeleteMessageButton draws the confirm TextButton with a handler built from the view
 * model, the message and that state.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.ChatMessage

fun confirmDeleteMessage(
    model: AeryxViewModel,
    message: ChatMessage,
    pendingDeleteMessage: MutableState<ChatMessage?>
) {
    // A null ble skips the delete, but the prompt is still cleared.
    model.ble?.deleteMessage(message)
    pendingDeleteMessage.value = null
}

internal class DeleteMessageButton(
    private val vm: AeryxViewModel,
    private val deleteMsg: ChatMessage,
    private val pendingDeleteMessage: MutableState<ChatMessage?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = MultiActionSupplier(vm, deleteMsg, pendingDeleteMessage, 0) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.deleteMessageConfirmLabel,
        )
    }
}
