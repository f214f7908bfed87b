package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A cancel button label used by a different dialog than ClearConversationCancelLabel.
 */
internal object DeleteMessageCancelLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
