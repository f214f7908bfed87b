/*
 * Cancels the clear-conversation prompt. dismissClearConfirm only sets showClearConfirm to false
 * and leaves the conversation as it is. DismissClearConfirmButton draws the cancel TextButton,
 * whose handler is a DismissDialogHandler holding the same flag.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun dismissClearConfirm(showClearConfirm: MutableState<Boolean>) {
    showClearConfirm.value = false
}

internal class DismissClearConfirmButton(
    private val showClearConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = DismissDialogHandler(
                5, showClearConfirm) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.clearConversationCancelLabel,
        )
    }
}
