/*
 * Supplies a RowScope composable for a button's content slot that shows "Cancel"; the object
 * creates the lambda once.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeleteConversationCancelLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
