package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Leave button label
internal object LeaveGroupLabel {
    val content: @Composable RowScope.() -> Unit = {
        // The RowScope parameter is unused. The label is the fixed literal "Leave".
        Text("Leave")
    }
}
