package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receiver restricts it to row content; no confirmation step is shown here.
 */
@Composable
internal fun RowScope.LeaveGroupConfirmLabel() {
    Text("Leave")
}
