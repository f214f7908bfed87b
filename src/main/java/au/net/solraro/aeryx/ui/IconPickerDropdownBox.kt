/*
 * Renders a read-only field reading "Icon:" plus the label, over a dropdown with a clear item
 * followed by one item per pickerIcons entry, in list order. Each item launches a coroutine in
 * scope that stores an icon index for the peer through vm.settings.setModuleIcon. It then clears
 * iconMenuTarget and calls onChanged at once, without waiting for that write. Clear stores index
 * 0u. Dismissing only sets iconMenuTarget to null.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import au.net.solraro.aeryx.model.ModuleIcon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
class IconPickerDropdownBox(
    private val label: String,
    private val expanded: Boolean,
    private val iconMenuTarget: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val peerId: Int,
    private val onChanged: () -> Unit,
    private val pickerIcons: List<ModuleIcon.Entry>
) {
    @Composable
    operator fun invoke(box: ExposedDropdownMenuBoxScope) {
        with(box) {
            OutlinedTextField(
                value = "Icon: $label",
                onValueChange = {},
                readOnly = true,
                label = { Text("Module icon") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor()
            )
            // The dismiss lambda is remembered without keys, so it keeps the iconMenuTarget state
            // seen on first composition.
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = remember {
                    { dismissIconMenu(iconMenuTarget) }
                },
                content = {
                    DropdownMenuItem(
                        text = { Text("Clear (use default)") },
                        onClick = remember(scope, vm, peerId, onChanged) {
                            {
                                scope.launch {
                                    // toUInt reinterprets the bits, so a peerId of -1 is stored as
                                    // 4294967295u.
                                    vm.settings.setModuleIcon(0u, peerId.toUInt())
                                }
                                // Clearing the target here closes the menu only after the caller
                                // recomposes from it; the launched write may still be running.
                                iconMenuTarget.value = null
                                onChanged()
                                Unit
                            }
                        }
                    )
                    for (entry in pickerIcons) {
                        DropdownMenuItem(
                            text = { Text("${entry.emoji} ${entry.label}") },
                            onClick = remember(scope, vm, entry, peerId, onChanged) {
                                {
                                    scope.launch {
                                        // entry.index is passed as given, with no range check
                                        // here.
                                        vm.settings.setModuleIcon(entry.index, peerId.toUInt())
                                    }
                                    iconMenuTarget.value = null
                                    onChanged()
                                    Unit
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    companion object {
        internal fun dismissIconMenu(iconMenuTarget: MutableState<Int?>) {
            iconMenuTarget.value = null
        }
    }
}
