/*
 * Cancels the delete-message prompt. dismissDeleteMessage sets pendingDeleteMessage back to null,
 * so the message stays in place. DismissDeleteMessageButton draws the cancel TextButton, whose
 * click handler is a DismissDialogHandler holding that same state.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.ChatMessage

fun dismissDeleteMessage(pendingDeleteMessage: MutableState<ChatMessage?>) {
    pendingDeleteMessage.value = null
}

internal class DismissDeleteMessageButton(
    private val pendingDeleteMessage: MutableState<ChatMessage?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = DismissDialogHandler(
                6, pendingDeleteMessage) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.deleteMessageCancelLabel,
        )
    }
}
