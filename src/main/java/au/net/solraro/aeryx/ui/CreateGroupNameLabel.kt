package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Group name label
internal object CreateGroupNameLabel {
    /**
     * The wording is the same as groupNameLabel's in the settings singletons, but in a separate
     * literal.
     */
    val content: @Composable () -> Unit = {
        // This field label is a fixed literal, matching the other no-scope labels that all pass
        // identical trailing arguments.
        Text("Group name")
    }
}
