/*
 * Provides the PIN entry field and writes into the entered state that the confirm button reads.
 * Every edit goes through appendPinDigit, which rejects text over four characters or with a
 * non-digit, so the field keeps its old value.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

internal class PinDialogField(
    private val entered: MutableState<String>
) {
    private val onPinChange = { value: String -> appendPinDigit(value) }

    @Composable
    operator fun invoke() {
        // The keyboard type is left unspecified, so the digit filter in appendPinDigit is what
        // limits input.
        OutlinedTextField(
            value = entered.value,
            onValueChange = onPinChange,
            label = { Text("PIN") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Unspecified,
            ),
            singleLine = true,
        )
    }

    // Accepts the new text only while it is at most four digits
    internal fun appendPinDigit(value: String) {
        // Typing a fifth digit after "1234", or pasting "12a", leaves entered unchanged. Deleting
        // down to "" is accepted, because all() on an empty string is true.
        if (value.length <= 4 && value.all { it.isDigit() }) entered.value = value
    }
}
