/*
 * Supplies a parameterless composable that shows the clear-this-conversation question as text.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ClearConversationTitle {
    val content: @Composable () -> Unit = {
        Text("Clear this conversation?")
    }
}
