package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cancel button label
internal object CreateGroupCancelLabel {
    /**
     * createGroupCancelLabel is assigned this lambda directly, so both names refer to one
     * instance.
     */
    val content: @Composable RowScope.() -> Unit = {
        // "Cancel" is also emitted by two other singletons. Changing the wording here does not
        // affect the cancel buttons that use them.
        Text("Cancel")
    }
}
