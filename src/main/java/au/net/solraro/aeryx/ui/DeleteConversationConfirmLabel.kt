package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The clear-confirm button label, separate from ClearConversationConfirmLabel although the text is
 * identical.
 */
internal object DeleteConversationConfirmLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Clear")
    }
}
