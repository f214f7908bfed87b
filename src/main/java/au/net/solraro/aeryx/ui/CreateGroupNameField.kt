/*
 * Group-name input for the create-group dialog, with a small dimmed hint beneath it. Each edit is
 * written straight into the shared name state, which the confirm button reads when it is pressed.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

internal class CreateGroupNameField(
    private val name: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Single-line, so the field never grows past one row, and every keystroke updates
                // name.value.
                OutlinedTextField(
                    value = name.value,
                    onValueChange = { name.value = it },
                    singleLine = true,
                    label = { Text("Group name") },
                )
                // The hint uses the small body style and the on-surface colour at 60% alpha so it
                // reads as secondary text.
                Text(
                    text = "This name is bundled into the join code, so everyone who joins sees the same name \u2014 no more people naming the same group differently.",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
            }
    }
}
