/*
 * Supplies one row-scoped composable, a Text reading Share, that a button takes as its content
 * lambda.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Share button label
internal object ShareGroupLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Share")
    }
}
