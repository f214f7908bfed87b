/*
 * Deletes every stored message once the user confirms. confirmDeleteAllMessages asks the view
 * model's ble object to delete all messages, then hides the prompt. DeleteAllMessagesButton draws
 * the confirm TextButton with a handler built from the view model and the same flag.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun confirmDeleteAllMessages(
    model: AeryxViewModel,
    showDeleteAllConfirm: MutableState<Boolean>
) {
    // When ble is null nothing is deleted, but the prompt still closes.
    model.ble?.deleteAllMessages()
    showDeleteAllConfirm.value = false
}

internal class DeleteAllMessagesButton(
    private val vm: AeryxViewModel,
    private val showDeleteAllConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = ConversationListSupplier(
                vm, 0, showDeleteAllConfirm) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.clearAllHistoryConfirmLabel,
        )
    }
}
