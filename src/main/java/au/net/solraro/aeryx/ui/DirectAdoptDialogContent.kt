/*
 * Renders the body of a dialog for adopting a module directly: an optional not-connected warning,
 * a name field, and either a group picker or a no-group warning. The caller owns the name and bit
 * states. This code only reads them and writes them back as the user types or taps a chip.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.GroupMembership

@Composable
internal fun DirectAdoptDialogContent(
    isConnected: Boolean,
    memberships: List<GroupMembership>,
    name: MutableState<String>,
    bit: MutableState<Int?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The warning only informs: the name field and the group chips stay usable while
        // disconnected.
        if (!isConnected) {
            Text(
                "This phone isn't currently BLE-connected to this exact module — " +
                    "adopting will do nothing until it is.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        OutlinedTextField(
            value = name.value,
            onValueChange = { name.value = it },
            label = { Text("Name") },
            singleLine = true,
        )
        when {
            // With exactly one membership neither branch matches, so no picker is shown and bit
            // keeps whatever value the caller gave it.
            memberships.size > 1 -> Column {
                Text("Group", style = MaterialTheme.typography.bodySmall)
                // One chip per group; the selected chip is the group the module is adopted into.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip shows as selected when its bit equals bit.value, so while bit is null
                    // no chip is selected.
                    memberships.forEach { m ->
                        FilterChip(
                            selected = bit.value == m.bit,
                            onClick = { bit.value = m.bit },
                            label = { Text(m.name) },
                        )
                    }
                }
            }

            memberships.isEmpty() -> Text(
                "You're not in any group yet — join or create one first.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
