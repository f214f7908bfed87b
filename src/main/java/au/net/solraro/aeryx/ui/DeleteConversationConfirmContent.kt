/*
 * Deletes a conversation picked from the list once the user confirms. confirmDeleteConversation
 * forgets the conversation with deleteID through the view model and scope. It then sets
 * pendingDeleteID back to null, meaning no deletion is pending. DeleteConversationConfirmContent
 * draws the confirm TextButton, whose click goes to a ScreenActionBinding built from the same
 * values.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun confirmDeleteConversation(
    deleteID: UInt,
    model: AeryxViewModel,
    scope: CoroutineScope,
    pendingDeleteID: MutableState<UInt?>
) {
    forgetConversation(deleteID, model, scope)
    pendingDeleteID.value = null
}

internal class DeleteConversationConfirmContent(
    private val deleteID: UInt,
    private val vm: AeryxViewModel,
    private val scope: CoroutineScope,
    private val pendingDeleteID: MutableState<UInt?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(
            onClick = ScreenActionBinding(
                deleteID, vm, scope, pendingDeleteID),
            content = ComposableSingletonsMessagesScreen.deleteConversationConfirmLabel,
        )
    }
}
