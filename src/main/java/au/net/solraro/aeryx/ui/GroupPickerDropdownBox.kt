/*
 * Renders a read-only outlined field reading "Assign to:" plus the label, anchored to an exposed
 * dropdown menu whose items come from GroupPickerMenuContent, which gets the peer id, memberships
 * and the shared target states. Open or closed is the constructor's expanded value, so the menu
 * only closes once the caller recomposes with a new instance after groupMenuTarget changes.
 * Dismissal sets groupMenuTarget to null, which marks no peer's group menu as open.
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import au.net.solraro.aeryx.model.GroupMembership

/**
 * Every input is fixed at construction, so a changed label or expanded flag shows only through a
 * freshly built instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
class GroupPickerDropdownBox(
    private val label: String,
    private val expanded: Boolean,
    private val groupMenuTarget: MutableState<UInt?>,
    private val peerId: UInt,
    private val groupMemberships: State<List<GroupMembership>>,
    private val targetGroupBit: MutableState<Map<UInt, Int?>>
) {
    @Composable
    operator fun invoke(box: ExposedDropdownMenuBoxScope) {
        with(box) {
            // onValueChange does nothing because the field is read-only and its text comes from
            // the label.
            OutlinedTextField(
                value = "Assign to: $label",
                onValueChange = { },
                readOnly = true,
                label = { Text("Group") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor()
            )
            // The remember call has no keys, so the dismiss lambda keeps the groupMenuTarget
            // captured on first composition.
            ExposedDropdownMenu(
                expanded = expanded,
                onDismissRequest = remember {
                    { dismissGroupMenu(groupMenuTarget) }
                },
                content = {
                    GroupPickerMenuContent(
                        peerId = peerId,
                        groupMemberships = groupMemberships,
                        targetGroupBit = targetGroupBit,
                        groupMenuTarget = groupMenuTarget
                    )
                }
            )
        }
    }

    companion object {
        internal fun dismissGroupMenu(groupMenuTarget: MutableState<UInt?>) {
            groupMenuTarget.value = null
        }
    }
}
