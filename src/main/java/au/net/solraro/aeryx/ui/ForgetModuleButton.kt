/*
 * Confirms forgetting module m. It drops the device from the BLE layer when vm.ble is non-null,
 * launches its removal from stored settings on the given scope, then clears forgetTarget at once.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ForgetModuleButton(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    m: ModuleView,
    forgetTarget: MutableState<ModuleView?>,
) {
    TextButton(
        onClick = {
            vm.ble?.forgetDevice(m.id)
            scope.launch {
                // This save runs in the coroutine, so forgetTarget is already reset before it
                // finishes.
                vm.settings.forgetModule(m.id)
            }
            forgetTarget.value = null
        },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
    ) { Text("Forget") }
}
