/*
 * Draws the filled back-arrow Material icon, with "Back" as its content description for
 * accessibility services.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun TripPlannerBackIcon() {
    Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
}
