/*
 * Supplies a parameterless composable that shows the fixed can't-be-undone warning text.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ClearAllHistoryWarning {
    val content: @Composable () -> Unit = {
        Text("This can't be undone.")
    }
}
