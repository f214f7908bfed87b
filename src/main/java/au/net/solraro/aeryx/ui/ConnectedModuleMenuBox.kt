/*
 * Renders the "My Module" picker as a Material 3 exposed dropdown: a read-only outlined field acts
 * as the anchor and shows the current module label, and the menu below it lists the choices. The
 * open or closed state lives in the caller-owned showMyModuleMenu, which the field's trailing icon
 * reads, dismissal clears, and the item list also clears after a pick. Item building is delegated
 * to ConnectedModuleMenuItems, which receives the same scope, view model, peer list and state so
 * that a selection runs through the view model.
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
 * Must be invoked from inside an ExposedDropdownMenuBox content lambda, because it needs that
 * box's scope to anchor and show the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class ConnectedModuleMenuBox(
    private val myModuleLabel: String,
    private val showMyModuleMenu: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val modulePeerList: List<Peer>,
    private val autoModuleLabel: String,
    private val displayNames: State<Map<UInt, String>>,
) {
    @Composable
    operator fun invoke(menuBoxScope: ExposedDropdownMenuBoxScope) {
        // menuAnchor and ExposedDropdownMenu are members of the box scope, so entering it here is
        // what lets the field and the menu be linked.
        with(menuBoxScope) {
            // Read-only field that only serves as the anchor of the dropdown
            OutlinedTextField(
                value = "My Module: $myModuleLabel",
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                readOnly = true,
                label = { Text("Module") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = showMyModuleMenu.value) },
            )
            // Visibility follows showMyModuleMenu alone; a tap outside or back press sets it to
            // false, which closes the menu on the next recomposition.
            ExposedDropdownMenu(
                expanded = showMyModuleMenu.value,
                onDismissRequest = { showMyModuleMenu.value = false },
            ) {
                // A new items object is built on each recomposition and then called with the
                // menu's column scope as its receiver.
                ConnectedModuleMenuItems(
                    scope,
                    vm,
                    modulePeerList,
                    autoModuleLabel,
                    showMyModuleMenu,
                    displayNames,
                )(this)
            }
        }
    }
}
