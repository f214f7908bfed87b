/*
 * Click callback that marks one message for deletion by storing it in pendingDeleteMessage. It
 * replaces any message already pending, and the value stays until a confirm or dismiss handler
 * sets it back to null.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.ChatMessage

internal class PendingDeleteMessageAction(
    private val message: ChatMessage,
    private val pendingDeleteMessage: MutableState<ChatMessage?>,
) : () -> Unit {
    override fun invoke() { pendingDeleteMessage.value = message }
}
