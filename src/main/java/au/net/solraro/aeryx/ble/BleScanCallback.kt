/*
 * The first scan result seen while no GATT is held stops scanning, sets the state to Connecting
 * and opens an LE GATT connection whose events go to manager.gattCallback; a scan failure reports
 * BluetoothUnavailable.
 */
package au.net.solraro.aeryx.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult

class BleScanCallback(private val manager: AeryxBleManager) : ScanCallback() {
    override fun onScanResult(callbackType: Int, result: ScanResult) {
        // Results that arrive after a connection attempt has started are dropped.
        if (manager.gatt != null) return
        manager.stopScan()
        manager._connectionState.value = AeryxBleManager.ConnectionState.Connecting
        @Suppress("MissingPermission")
        manager.gatt = result.device.connectGatt(manager.context, false, manager.gattCallback,
            BluetoothDevice.TRANSPORT_LE)
    }

    override fun onScanFailed(errorCode: Int) {
        manager._connectionState.value = AeryxBleManager.ConnectionState.BluetoothUnavailable
    }
}
