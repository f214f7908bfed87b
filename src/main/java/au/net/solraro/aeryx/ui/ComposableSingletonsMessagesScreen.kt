package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each entry wraps a body in a single shared instance, so the same lambda object is handed to
 * Compose on every recomposition instead of a new one being allocated.
 */
internal object ComposableSingletonsMessagesScreen {
    internal val lambda1: @Composable () -> Unit = clearAllHistoryIcon as @Composable () -> Unit
    /**
     * The RowScope entries fit a button's content slot. The other entries take no receiver and
     * fit ordinary slots.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = DeleteConversationConfirmLabel.content
    internal val lambda3: @Composable RowScope.() -> Unit = DeleteConversationCancelLabel.content
    internal val lambda4: @Composable () -> Unit = DeleteConversationTitle.content
    internal val lambda5: @Composable () -> Unit = DeleteConversationWarning.content
    internal val lambda6: @Composable RowScope.() -> Unit = ClearAllHistoryConfirmLabel.content
    internal val lambda7: @Composable RowScope.() -> Unit = ClearAllHistoryCancelLabel.content
    internal val lambda8: @Composable () -> Unit = ClearAllHistoryTitle.content
    internal val lambda9: @Composable () -> Unit = ClearAllHistoryWarning.content
    internal val lambda10: @Composable () -> Unit = DeleteConversationIcon.content
    internal val lambda11: @Composable () -> Unit = MessagesBackIcon.content
    internal val lambda12: @Composable () -> Unit = ClearConversationIcon.content
    internal val lambda13: @Composable () -> Unit = MessagePlaceholder.content
    internal val lambda14: @Composable () -> Unit = SendMessageIcon.content
    internal val lambda15: @Composable RowScope.() -> Unit = ClearConversationConfirmLabel.content
    internal val lambda16: @Composable RowScope.() -> Unit = ClearConversationCancelLabel.content
    internal val lambda17: @Composable () -> Unit = ClearConversationTitle.content
    internal val lambda18: @Composable () -> Unit = clearConversationWarning as @Composable () -> Unit
    internal val lambda19: @Composable RowScope.() -> Unit = DeleteMessageConfirmLabel.content
    internal val lambda20: @Composable RowScope.() -> Unit = DeleteMessageCancelLabel.content
    internal val lambda21: @Composable () -> Unit = DeleteMessageTitle.content
}

/** The name the dialog buttons give this registry. */
internal object ComposableSingletons {
    val MessagesScreenKt get() = ComposableSingletonsMessagesScreen
}
