/*
 * Gathers the composable slot contents of the messages screen into one object, so that callers get
 * the same lambda instances on every recomposition. Most fields read the content of a named holder
 * object. Two fields cast a stored lambda instead. All of them are resolved in declaration order
 * when this object is first accessed. The entries cover the confirm, cancel, title and warning
 * slots of the dialogs for deleting or clearing conversations, messages and all history, plus the
 * toolbar icons and the message input.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsMessagesScreen {
    /**
     * Unlike most fields here, this one casts a stored value instead of reading a holder's
     * content, and the cast is checked only at runtime when the object is initialised.
     */
    internal val clearAllHistoryIcon: @Composable () -> Unit = clearAllHistoryIconLambda as @Composable () -> Unit
    /**
     * The RowScope entries fit a button's content slot. The other entries take no receiver and
     * fit ordinary slots.
     */
    internal val deleteConversationConfirmLabel: @Composable RowScope.() -> Unit = DeleteConversationConfirmLabel.content
    internal val deleteConversationCancelLabel: @Composable RowScope.() -> Unit = DeleteConversationCancelLabel.content
    internal val deleteConversationTitle: @Composable () -> Unit = DeleteConversationTitle.content
    internal val deleteConversationWarning: @Composable () -> Unit = DeleteConversationWarning.content
    /**
     * The clear-all-history dialog entries follow the same confirm, cancel, title and warning
     * order as the delete-conversation set above.
     */
    internal val clearAllHistoryConfirmLabel: @Composable RowScope.() -> Unit = ClearAllHistoryConfirmLabel.content
    internal val clearAllHistoryCancelLabel: @Composable RowScope.() -> Unit = ClearAllHistoryCancelLabel.content
    internal val clearAllHistoryTitle: @Composable () -> Unit = ClearAllHistoryTitle.content
    internal val clearAllHistoryWarning: @Composable () -> Unit = ClearAllHistoryWarning.content
    /**
     * These icons and the message placeholder take no receiver, so they fit icon-button and
     * text-field slots directly.
     */
    internal val deleteConversationIcon: @Composable () -> Unit = DeleteConversationIcon.content
    internal val backIcon: @Composable () -> Unit = MessagesBackIcon.content
    internal val clearConversationIcon: @Composable () -> Unit = ClearConversationIcon.content
    internal val messagePlaceholder: @Composable () -> Unit = MessagePlaceholder.content
    internal val sendMessageIcon: @Composable () -> Unit = SendMessageIcon.content
    internal val clearConversationConfirmLabel: @Composable RowScope.() -> Unit = ClearConversationConfirmLabel.content
    internal val clearConversationCancelLabel: @Composable RowScope.() -> Unit = ClearConversationCancelLabel.content
    internal val clearConversationTitle: @Composable () -> Unit = ClearConversationTitle.content
    /**
     * This value is cast from a stored lambda in the same way as clearAllHistoryIcon.
     */
    internal val clearConversationWarning: @Composable () -> Unit = clearConversationWarningLambda as @Composable () -> Unit
    /**
     * The message-deletion dialog uses the same confirm and cancel slot shape as the conversation
     * and history dialogs.
     */
    internal val deleteMessageConfirmLabel: @Composable RowScope.() -> Unit = DeleteMessageConfirmLabel.content
    internal val deleteMessageCancelLabel: @Composable RowScope.() -> Unit = DeleteMessageCancelLabel.content
    internal val deleteMessageTitle: @Composable () -> Unit = DeleteMessageTitle.content
}
