/*
 * Draws the dropdown's trailing arrow. Its expanded look follows the same showFollowMenu flag that
 * the menu item clicks set to false.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FollowMenuIcon(
    showFollowMenu: MutableState<Boolean>,
) {
    ExposedDropdownMenuDefaults.TrailingIcon(
        expanded = showFollowMenu.value,
    )
}
