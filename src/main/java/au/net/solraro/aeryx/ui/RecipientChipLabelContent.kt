package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shows the label exactly as given, without truncation or formatting.
 */
@Composable
internal fun RecipientChipLabelContent(label: String) {
    Text(label)
}
