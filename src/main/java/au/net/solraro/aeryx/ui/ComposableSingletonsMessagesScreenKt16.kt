package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The same title as Kt9, kept as a separate instance for another dialog.
 */
internal object ComposableSingletonsMessagesScreenKt16 {
    val content: @Composable () -> Unit = {
        Text("Clear this conversation?")
    }
}
