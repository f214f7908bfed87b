/*
 * Supplies a RowScope composable for a button's content slot that shows "Clear All History".
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ClearAllHistoryConfirmLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Clear All History")
    }
}
