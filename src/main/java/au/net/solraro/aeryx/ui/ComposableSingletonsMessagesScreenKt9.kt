package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Title text shown for the single-conversation clear confirmation dialog.
 */
internal object ComposableSingletonsMessagesScreenKt9 {
    val content: @Composable () -> Unit = {
        Text("Clear this conversation?")
    }
}
