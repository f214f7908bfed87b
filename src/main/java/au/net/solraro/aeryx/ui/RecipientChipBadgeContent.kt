package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Counts above 9 show as "9+"; zero and negatives print as-is.
 */
@Composable
internal fun RowScope.RecipientChipBadgeContent(unread: Int) {
    Text(if (unread > 9) "9+" else unread.toString())
}
