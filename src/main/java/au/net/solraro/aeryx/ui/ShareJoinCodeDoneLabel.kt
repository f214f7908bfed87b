/*
 * Supplies one row-scoped composable, a Text reading Done, that a button takes as its content
 * lambda.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Done button
internal object ShareJoinCodeDoneLabel {
    val content: @Composable RowScope.() -> Unit = {
        Text("Done")
    }
}
