package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The same title as ClearConversationTitle, kept as a separate instance for another dialog.
 */
internal object DeleteConversationTitle {
    val content: @Composable () -> Unit = {
        Text("Clear this conversation?")
    }
}
