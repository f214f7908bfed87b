/*
 * Confirm button for adopting directly, which passes the entered name and the chosen bit to
 * onAdopt.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DirectAdoptConfirmButton(
    private val isConnected: Boolean,
    private val onAdopt: (String, Int) -> Unit,
    private val bit: MutableState<Int?>,
    private val name: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
            // Enabled only while connected and once a bit is selected; the click handler checks
            // bit again and does nothing if it is null.
            TextButton(
                onClick = {
                    bit.value?.let { onAdopt(name.value, it) }
                },
                enabled = isConnected && bit.value != null,
            ) {
                Text("Adopt")
            }
    }
}
