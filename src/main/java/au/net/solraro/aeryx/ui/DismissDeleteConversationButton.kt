/*
 * Cancels the delete-conversation prompt. dismissDeleteConversation sets pendingDeleteID back to
 * null without deleting anything. DismissDeleteConversationButton draws the cancel TextButton,
 * whose handler is a DismissDialogHandler holding that state.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun dismissDeleteConversation(pendingDeleteID: MutableState<UInt?>) {
    pendingDeleteID.value = null
}

internal class DismissDeleteConversationButton(
    private val pendingDeleteID: MutableState<UInt?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = DismissDialogHandler(
                7, pendingDeleteID) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.deleteConversationCancelLabel,
        )
    }
}
