package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver lets this lambda fill a button's content slot.
 */
internal object ComposableSingletonsMessagesScreenKt7 {
    val content: @Composable RowScope.() -> Unit = {
        Text("Clear")
    }
}
