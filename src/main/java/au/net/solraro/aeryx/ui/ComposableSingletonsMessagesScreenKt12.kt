package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The clear-confirm button label, separate from Kt7 although the text is identical.
 */
internal object ComposableSingletonsMessagesScreenKt12 {
    val content: @Composable RowScope.() -> Unit = {
        Text("Clear")
    }
}
