package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object LeaveGroupCancelLabel {
    /**
     * Row-scoped slot content, such as a button label, that always renders the fixed text
     * "Cancel".
     */
    @Composable
    fun invoke(row: RowScope) {
        Text("Cancel")
    }
}
