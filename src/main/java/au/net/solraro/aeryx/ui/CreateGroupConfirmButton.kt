/*
 * Dialog confirm button that passes the entered group name to onCreate.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CreateGroupConfirmButton(
    private val onCreate: (String) -> Unit,
    private val name: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
            // An empty name becomes "New Group"; a name of only spaces is passed through
            // unchanged.
            TextButton(onClick = {
                onCreate(name.value.ifEmpty { "New Group" })
            }) {
                Text("Create")
            }
    }
}
