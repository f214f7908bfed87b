/*
 * Supplies a parameterless composable showing "Message…", which fits a text field's placeholder
 * slot.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object MessagePlaceholder {
    val content: @Composable () -> Unit = {
        Text(text = "Message…")
    }
}
