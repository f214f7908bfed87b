/*
 * Supplies a parameterless composable that renders the clear-all-history question as text.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ClearAllHistoryTitle {
    val content: @Composable () -> Unit = {
        Text("Clear all message history?")
    }
}
