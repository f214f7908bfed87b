/*
 * Click callback that asks for a conversation to be deleted by storing its id in pendingDeleteID,
 * replacing any id already pending.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState

internal class RequestDeleteConversationAction(
    private val convo: ConversationSummary,
    private val pendingDeleteID: MutableState<UInt?>,
) : () -> Unit {
    override fun invoke() { pendingDeleteID.value = convo.id }
}
