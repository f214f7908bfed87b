package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import au.net.solraro.aeryx.R

// Trailing button of the search field that empties the query; shown only while
// there is text.
internal class ClearQueryIcon(private val query: MutableState<String>) {
  @Composable
  operator fun invoke() {
    // With an empty query nothing is emitted, so the field shows no trailing button.
    if (query.value.isNotEmpty()) {
      // Remembered so the button gets the same click lambda on every recomposition; clicking sets
      // the query to empty, which hides this button.
      val onClick = remember { { query.value = "" } }
      IconButton(onClick = onClick) {
        Icon(Icons.Filled.Clear, contentDescription = stringResource(R.string.cd_clear_query))
      }
    }
  }
}
