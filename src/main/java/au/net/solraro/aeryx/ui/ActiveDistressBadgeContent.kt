/*
 * Renders the active distress count as plain text inside a row, for use as badge content.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ActiveDistressBadgeContent(activeDistressCount: Int) {
    Text(activeDistressCount.toString())
}
