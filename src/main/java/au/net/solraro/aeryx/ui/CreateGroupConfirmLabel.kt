package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Create button label
internal object CreateGroupConfirmLabel {
    /**
     * createGroupConfirmLabel holds this very lambda, so a change here changes that entry too.
     */
    val content: @Composable RowScope.() -> Unit = {
        // The label is a fixed literal, so this lambda has no captured state. That is why one
        // shared object instance can serve every call.
        Text("Create")
    }
}
