/*
 * Hosts DistressScreen in a column and wires its selection callback, so choosing a signal shows it
 * on the map and clears both Compose states, closing the sheet.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.model.DistressSignal

@Composable
internal fun ColumnScope.MapScreenSignalSheet(
    vm: AeryxViewModel,
    focusedDistressID: MutableState<String?>,
    showDistress: MutableState<Boolean>,
) {
    DistressScreen(
        vm,
        focusedDistressID.value,
        remember(vm) {
            { signal: DistressSignal -> selectSignal(vm, showDistress, focusedDistressID, signal) }
        },
    )
}

// Shows the chosen signal on the map and closes the distress sheet.
internal fun selectSignal(
    vm: AeryxViewModel,
    showDistress: MutableState<Boolean>,
    focusedDistressID: MutableState<String?>,
    signal: DistressSignal,
) {
    vm.showSignalOnMap(signal.coordinate, signal.deviceID, signal.createdAt)
    showDistress.value = false
    // DistressScreen then receives no focused ID on its next composition.
    focusedDistressID.value = null
}
