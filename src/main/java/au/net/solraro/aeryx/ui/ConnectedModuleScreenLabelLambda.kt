/*
 * Renders the autoModuleLabel string as a single Text composable.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
private fun ConnectedModuleScreenLabelLambda(autoModuleLabel: String) {
    Text(autoModuleLabel)
}
