package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Create Group title
internal object CreateGroupTitle {
    val content: @Composable () -> Unit = {
        // The title text is fixed, so rendering depends only on the composer. It needs no state or
        // parameters.
        Text("Create Group")
    }
}
