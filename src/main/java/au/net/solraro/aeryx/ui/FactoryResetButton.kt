/*
 * Button that factory-resets one module by clearing its stored name and icon, asking the BLE link
 * to reset it, and closing the dialog.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FactoryResetButton(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    targetId: UInt,
    factoryResetTarget: MutableState<UInt?>,
) {

    TextButton(onClick = { factoryReset(scope, vm, targetId, factoryResetTarget) }) {
        Text("Factory Reset")
    }
}

fun factoryReset(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    targetId: UInt,
    factoryResetTarget: MutableState<UInt?>
){
    // The two settings writes run in separate coroutines and are not awaited, so the reset is sent
    // and the dialog closed without waiting for them.
    scope.launch { vm.settings.setModuleName("", targetId) }
    scope.launch { vm.settings.setModuleIcon(0u, targetId) }
    // When vm.ble is null no reset is sent, but the stored name and icon are still cleared.
    vm.ble?.sendFactoryReset(targetId)
    factoryResetTarget.value = null
}
