package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Each entry wraps a body in a single shared instance, so the same lambda object is handed to
 * Compose on every recomposition instead of a new one being allocated.
 */
internal object ComposableSingletonsMessagesScreen {
    internal val lambda1: @Composable () -> Unit = composableSingletonsMessagesScreen1 as @Composable () -> Unit
    /**
     * The RowScope entries fit a button's content slot. The other entries take no receiver and
     * fit ordinary slots.
     */
    internal val lambda2: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt12.content
    internal val lambda3: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt15.content
    internal val lambda4: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt16.content
    internal val lambda5: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt17.content
    internal val lambda6: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt18.content
    internal val lambda7: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt19.content
    internal val lambda8: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt20.content
    internal val lambda9: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt21.content
    internal val lambda10: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt2.content
    internal val lambda11: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt3.content
    internal val lambda12: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt4.content
    internal val lambda13: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt5.content
    internal val lambda14: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt6.content
    internal val lambda15: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt7.content
    internal val lambda16: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt8.content
    internal val lambda17: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt9.content
    internal val lambda18: @Composable () -> Unit = composableSingletonsMessagesScreen10 as @Composable () -> Unit
    internal val lambda19: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt11.content
    internal val lambda20: @Composable RowScope.() -> Unit = ComposableSingletonsMessagesScreenKt13.content
    internal val lambda21: @Composable () -> Unit = ComposableSingletonsMessagesScreenKt14.content
}

/** The name the dialog buttons give this registry. */
internal object ComposableSingletons {
    val MessagesScreenKt get() = ComposableSingletonsMessagesScreen
}
