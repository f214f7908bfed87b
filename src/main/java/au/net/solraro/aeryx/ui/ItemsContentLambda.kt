package au.net.solraro.aeryx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Builds index-based row content for a lazy list; an index outside items throws. Delete only
 * stores the conversation id in pendingDeleteID and removes nothing itself.
 */
fun ItemsContentLambda(
    items: List<ConversationSummary>,
    onSelectConversation: (ConversationSummary) -> Unit,
    pendingDeleteID: MutableState<UInt?>
): @Composable LazyItemScope.(
    /**
     * the index inside the items [List] for the current item.
     */
    Int
) -> Unit = { index ->
    val conversationSummary = items[index]
    val onSelect = {
        onSelectConversation(conversationSummary)
    }
    val onDelete = {
        pendingDeleteID.value = conversationSummary.id
    }
    // Conversations without messages cannot be deleted from the list
    ConversationRow(
        conversationSummary = conversationSummary,
        onSelectConversation = onSelect,
        onDeleteConversation = if (conversationSummary.lastMessage == null) null else onDelete,
    )
    HorizontalDivider()
}
