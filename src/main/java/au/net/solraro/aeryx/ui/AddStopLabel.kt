/*
 * Shows the text "Add Stop"; the RowScope receiver means it can only be called from row content.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AddStopLabel() {
    Text("Add Stop")
}
