/*
 * Keeps one row-scoped composable showing Share in an object, so every use passes the same lambda
 * as button content.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Share button
internal object ShareJoinCodeLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Share")
    }
}
