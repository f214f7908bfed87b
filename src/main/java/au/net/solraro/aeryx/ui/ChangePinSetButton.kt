/*
 * Validates a PIN change and provides its Set button. The button stays disabled until all three
 * entered values are exactly four characters long. Pressing it runs validateAndConfirm, which
 * either writes a message into the shared error state or passes the new PIN to onConfirm.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun validateAndConfirm(
    currentPin: String,
    onConfirm: (String) -> Unit,
    oldEntered: MutableState<String>,
    newEntered: MutableState<String>,
    confEntered: MutableState<String>,
    error: MutableState<String>,
) {
    // The current PIN is checked first, so a wrong current PIN is reported even when the new PINs
    // also differ. Each failure returns before onConfirm is called.
    if (oldEntered.value != currentPin) {
        error.value = "Current PIN is incorrect"
        return
    }
    if (newEntered.value != confEntered.value) {
        error.value = "New PINs do not match"
        return
    }
    onConfirm(newEntered.value)
}

@Composable
internal fun ChangePinSetButton(
    currentPin: String,
    onConfirm: (String) -> Unit,
    oldEntered: MutableState<String>,
    newEntered: MutableState<String>,
    confEntered: MutableState<String>,
    error: MutableState<String>,
) {
    TextButton(
        onClick = { validateAndConfirm(currentPin, onConfirm, oldEntered, newEntered, confEntered, error) },
        enabled = oldEntered.value.length == 4 &&
            newEntered.value.length == 4 &&
            confEntered.value.length == 4
    ) {
        Text("Set")
    }
}
