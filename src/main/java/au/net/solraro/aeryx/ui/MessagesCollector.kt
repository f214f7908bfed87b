/*
 * Writes each emitted message list into the view model's message state, replacing the previous
 * list whole.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.ChatMessage
import kotlinx.coroutines.flow.FlowCollector

internal class MessagesCollector(private val model: AeryxViewModel) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        model._messages.value = value
    }
}
