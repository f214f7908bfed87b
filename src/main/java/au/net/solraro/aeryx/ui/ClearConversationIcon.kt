package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Same delete icon as DeleteConversationIcon, but its accessibility description reads "Clear
 * conversation" instead.
 */
internal object ClearConversationIcon {
    /**
     * Keep this description distinct so assistive tools can tell clearing apart from deleting.
     */
    val content: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = "Clear conversation")
    }
}
