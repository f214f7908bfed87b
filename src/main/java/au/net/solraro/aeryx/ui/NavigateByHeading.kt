package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static heading text; the choices and the current selection come from outside.
 */
@Composable
internal fun NavigateByHeading() {
    // No style is passed, so the text takes the surrounding LocalTextStyle.
    Text("Navigate by")
}
