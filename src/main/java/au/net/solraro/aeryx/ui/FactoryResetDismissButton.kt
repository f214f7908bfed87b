/*
 * Cancel button that closes the factory-reset dialog by setting the shared target to null, without
 * touching settings or the device.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FactoryResetDismissButton(
    factoryResetTarget: MutableState<UInt?>,
) {
    TextButton(onClick = { dismissDialog(factoryResetTarget) }) {
        Text("Cancel")
    }
}

fun dismissDialog(factoryResetTarget: MutableState<UInt?>) {
    factoryResetTarget.value = null
}
