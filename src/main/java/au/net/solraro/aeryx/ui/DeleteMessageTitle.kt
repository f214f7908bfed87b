/*
 * Supplies a parameterless composable that shows the delete-this-message question as text.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object DeleteMessageTitle {
    val content: @Composable () -> Unit = {
        Text("Delete this message?")
    }
}
