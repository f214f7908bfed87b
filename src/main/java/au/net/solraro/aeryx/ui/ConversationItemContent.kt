/*
 * Draws one row of a lazy message list. The invoke extension on LazyItemScope takes the message at
 * the given index and reads the current display-name and module-name maps. It then draws a
 * MessageBubble followed by a 6 dp gap. A delete request from the bubble stores that message in
 * pendingDeleteMessage.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.ChatMessage

class ConversationItemContent(
    private val items: List<ChatMessage>,
    private val selfID: UInt,
    private val displayNames: State<Map<Int, String>>,
    private val moduleNames: State<Map<Int, String>>,
    private val pendingDeleteMessage: MutableState<ChatMessage?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws.
        val message = items[index]
        // Reading .value here ties this row to both name maps, so Compose redraws it when either
        // map changes.
        val names = displayNames.value
        val modules = moduleNames.value
        MessageBubble(
            message = message,
            selfID = selfID,
            displayNames = names,
            moduleNames = modules,
            onRequestDelete = PendingDeleteMessageAction(message, pendingDeleteMessage)
        )
        Spacer(Modifier.height(6.dp))
    }
}
