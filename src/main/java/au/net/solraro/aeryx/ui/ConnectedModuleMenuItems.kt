/*
 * Fills the module dropdown with an automatic-choice entry followed by one entry per peer. Each
 * click starts the matching view model call in the given coroutine scope and closes the menu
 * through the shared showMyModuleMenu state.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConnectedModuleMenuItems(
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val modulePeerList: List<Peer>,
    private val autoModuleLabel: String,
    private val showMyModuleMenu: MutableState<Boolean>,
    private val displayNames: State<Map<UInt, String>>,
) {
    @Composable
    operator fun invoke(menuScope: ColumnScope) {
        // The menu is closed right after the coroutine is launched, without waiting for
        // selectAutoModule to finish.
        DropdownMenuItem(
            text = { Text(autoModuleLabel) },
            onClick = {
                scope.launch { vm.selectAutoModule() }
                showMyModuleMenu.value = false
            },
        )
        // Entries keep the list's order; an empty list leaves only the automatic entry.
        for (peer in modulePeerList) {
            // Reading the State here makes the labels recompose when the name map changes; a peer
            // whose id has no entry shows its shortID instead.
            val label = displayNames.value[peer.id] ?: peer.shortID
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    scope.launch { vm.selectPeerModule(peer) }
                    showMyModuleMenu.value = false
                },
            )
        }
    }
}
