/*
 * Lays out the three PIN fields of the change-PIN dialog, with any error message below them. Each
 * field writes into its own MutableState. The caller shares these states with ChangePinSetButton,
 * so validation and button enabling see the same values.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
internal fun PinDialogFieldsContent(
    oldEntered: MutableState<String>,
    newEntered: MutableState<String>,
    confEntered: MutableState<String>,
    error: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = oldEntered.value,
            onValueChange = { if (it.length <= 4 && it.all(Char::isDigit)) oldEntered.value = it },
            label = { Text("Current PIN") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        OutlinedTextField(
            value = newEntered.value,
            onValueChange = { if (it.length <= 4 && it.all(Char::isDigit)) newEntered.value = it },
            label = { Text("New PIN") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        OutlinedTextField(
            value = confEntered.value,
            onValueChange = { if (it.length <= 4 && it.all(Char::isDigit)) confEntered.value = it },
            label = { Text("Confirm new PIN") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
        )
        // An empty string means no error, so nothing is shown here until validateAndConfirm sets a
        // message.
        if (error.value.isNotEmpty()) {
            Text(
                error.value,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
