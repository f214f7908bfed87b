package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val EndTripLabel: @Composable RowScope.() -> Unit = {
    // Only the text is passed; the other parameters keep their defaults.
    Text("End Trip")
}
