package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver limits calls to row content; the ellipsis suggests a further step follows.
 */
@Composable
internal fun RowScope.CreateGroupButtonLabel() {
    Text("Create Group…")
}
