/*
 * Builds the follow-target picker inside an exposed dropdown box. A read-only outlined field shows
 * the current follow label and anchors the menu, and the menu passes its items to
 * FollowDropdownContent. The open or closed state lives in the shared showFollowMenu flag. That
 * flag drives both the trailing arrow and the menu's expanded value, and dismissing the menu
 * clears it.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope

/**
 * Content lambda for the follow dropdown box; the text field is the anchor and the menu lists
 * follow targets built by FollowDropdownContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class MapsAndRoutingFollowMenu(
    private val followLabel: String,
    private val showFollowMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val peerList: List<Peer>,
    private val displayNames: State<Map<UInt, String>>
) {
    /**
     * The dropdown scope comes in as a parameter, not as a receiver, so menuAnchor and
     * ExposedDropdownMenu are reached through it explicitly. Calling this outside an
     * ExposedDropdownMenuBox content block leaves no scope to pass.
     */
    @Composable
    operator fun invoke(dropdownScope: ExposedDropdownMenuBoxScope) {
        // Read-only anchor field; the value is changed only through the menu below
        OutlinedTextField(
            value = "Follow: $followLabel",
            onValueChange = {},
            readOnly = true,
            modifier = with(dropdownScope) { Modifier.fillMaxWidth().menuAnchor() },
            label = { Text("Follow") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = showFollowMenu.value) },
        )
        // The arrow icon and the menu read the same flag, so they stay in step, and tapping
        // outside the menu sets the flag to false.
        dropdownScope.ExposedDropdownMenu(
            expanded = showFollowMenu.value,
            onDismissRequest = { showFollowMenu.value = false },
        ) {
            // The same flag object is passed along with the other inputs, so the menu items share
            // the open or closed state.
            FollowDropdownContent(scope, vm, peerList, showFollowMenu, displayNames)
        }
    }
}
