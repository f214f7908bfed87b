/*
 * Cancels the forget confirmation by setting the shared target back to null, leaving the module
 * untouched.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ForgetDismissButton(forgetTarget: MutableState<ModuleView?>) {
    TextButton(onClick = { forgetTarget.value = null }) {
        Text("Cancel")
    }
}
