/*
 * Clears one conversation once the user confirms. confirmClearConversation forgets the
 * conversation through the view model and scope, hides the prompt by setting showClearConfirm to
 * false, then calls onBack. ConversationDetailClearButton draws the confirm TextButton, whose
 * click handler is built from the same recipient, view model, scope, callback and flag.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

fun confirmClearConversation(
    recipientID: UInt,
    vm: AeryxViewModel,
    scope: CoroutineScope,
    onBack: () -> Unit,
    showClearConfirm: MutableState<Boolean>
) {
    forgetConversation(recipientID, vm, scope)
    showClearConfirm.value = false
    onBack()
}

internal class ConversationDetailClearButton(
    private val recipientID: UInt,
    private val vm: AeryxViewModel,
    private val scope: CoroutineScope,
    private val onBack: () -> Unit,
    private val showClearConfirm: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The handler receives the recipient as an Int via toInt(), while confirmClearConversation
        // takes a UInt.
        TextButton(
            onClick = ConversationDetailSupplier(
                recipientID.toInt(), vm, scope, onBack, showClearConfirm) as () -> Unit,
            content = ComposableSingletonsMessagesScreen.clearConversationConfirmLabel,
        )
    }
}
