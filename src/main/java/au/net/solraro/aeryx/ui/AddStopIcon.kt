/*
 * Draws the filled add-circle Material icon, which accessibility services announce as "Add stop".
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun AddStopIcon() {
    Icon(Icons.Filled.AddCircle, contentDescription = "Add stop")
}
