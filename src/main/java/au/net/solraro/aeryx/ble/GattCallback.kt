/*
 * Runs connection setup as a chain: on connect it requests the MTU, the MTU result starts service
 * discovery, discovery enables RX notifications through the CCC descriptor, and a successful
 * descriptor write marks the manager Live and starts queued writes. Every callback drops events
 * from any BluetoothGatt other than manager.gatt. Notifications from either
 * onCharacteristicChanged variant go to handleIncoming. Each write completion is posted to the
 * main thread, where acknowledgeWrite settles the pending callback, clears the in-flight state and
 * drains the write queue.
 */
package au.net.solraro.aeryx.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Build
import android.util.Log

class GattCallback(private val manager: AeryxBleManager) : BluetoothGattCallback() {

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        when (newState) {
            BluetoothGatt.STATE_CONNECTED -> {
                // Storing this gatt lets the identity checks in the other callbacks accept its
                // events.
                manager.gatt = gatt
                @Suppress("MissingPermission")
                gatt.requestMtu(512)
                // requestMtu is asynchronous — service discovery starts in onMtuChanged.
            }
            else -> {
                // A disconnect from a stale or replaced connection is ignored so that it cannot
                // tear down the current one.
                if (gatt != manager.gatt) return

                manager.handleDisconnect()
            }
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        if (gatt != manager.gatt) return

        // The usable notify payload is the MTU minus the 3-byte ATT header, for example 512 gives
        // 509.
        Log.i("AeryxBLE", "onMtuChanged: mtu=$mtu status=$status maxNotifyPayload=${mtu - 3}")

        // The flag stops a repeated MTU callback from starting discovery a second time.
        if (!manager.servicesDiscovered) {
            manager.servicesDiscovered = true
            @Suppress("MissingPermission")
            gatt.discoverServices()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (gatt != manager.gatt) return
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e("AeryxBLE", "onServicesDiscovered FAILED status=$status")
            @Suppress("MissingPermission")
            gatt.disconnect()
            return
        }

        // Accept the service for the scanned PAN ID, or the one for the default PAN ID (0xCAFE).
        val candidateUUIDs = setOf(
            AeryxBleManager.serviceUUID(manager.scanPanID),
            AeryxBleManager.serviceUUID(AeryxBleManager.DEFAULT_PAN),
        )
        // Takes the first service matching either UUID; when scanPanID equals DEFAULT_PAN the set
        // holds a single UUID.
        val service = gatt.services.firstOrNull { it.uuid in candidateUUIDs }
        if (service == null) {
            val found = gatt.services.map { it.uuid }
            Log.e("AeryxBLE", "No Aeryx service found. Services: $found")
            @Suppress("MissingPermission")
            gatt.disconnect()
            return
        }
        Log.i("AeryxBLE", "Service found: ${service.uuid}")

        // A missing RX characteristic ends the connection, while a missing TX characteristic is
        // only logged further down.
        val rxChar = service.getCharacteristic(AeryxBleManager.RX_NOTIFY_UUID)
        if (rxChar == null) {
            Log.e("AeryxBLE", "RX characteristic ${AeryxBleManager.RX_NOTIFY_UUID} not found")
            @Suppress("MissingPermission")
            gatt.disconnect()
            return
        }

        // Enable notifications. The write gate opens in onDescriptorWrite, not here.
        @Suppress("MissingPermission")
        Log.i("AeryxBLE", "setCharacteristicNotification: ${gatt.setCharacteristicNotification(rxChar, true)}")
        val cccd = rxChar.getDescriptor(AeryxBleManager.CCC_DESCRIPTOR)
        // Without a CCCD no descriptor write is made, so onDescriptorWrite never fires and
        // notificationsReady is not set here.
        if (cccd != null) {
            val cccdValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            @Suppress("MissingPermission")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                FrameworkCompat.writeDescriptor(gatt, cccd, cccdValue)
            } else {
                cccd.value = cccdValue
                gatt.writeDescriptor(cccd)
            }
        }

        val txChar = service.getCharacteristic(AeryxBleManager.TX_WRITE_UUID)
        if (txChar == null) {
            Log.e("AeryxBLE", "TX characteristic ${AeryxBleManager.TX_WRITE_UUID} not found. Characteristics: ${service.characteristics.map { it.uuid }}")
        } else {
            val props = txChar.properties
            Log.i("AeryxBLE", "TX characteristic found. " +
                "properties=0x${props.toString(16)} " +
                "WRITE=${props and BluetoothGattCharacteristic.PROPERTY_WRITE != 0} " +
                "WRITE_NO_RESP=${props and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0}")
        }
        // Assigned even when null, so txChar stays null if the TX characteristic is absent.
        manager.txChar = txChar
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        if (gatt != manager.gatt) return
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("AeryxBLE", "onDescriptorWrite: notifications enabled OK — opening write gate")
            // Falls back to the MAC address when the device reports no name.
            val name = gatt.device.name ?: gatt.device.address
            // Applied on the main thread, the same thread acknowledgeWrite uses. The gate flag is
            // set before the queue is drained.
            manager.mainHandler.post {
                manager.notificationsReady = true
                manager._connectionState.value = AeryxBleManager.ConnectionState.Live(name)
                manager.lastPacketReceivedAtMs = System.currentTimeMillis()
                manager.drainWriteQueue()
                manager.startPeerInfoTimer()
                manager.sendInternetStatus()
            }
        } else {
            // The connection stays open and the state is not changed to Live.
            Log.e("AeryxBLE", "onDescriptorWrite FAILED status=$status — BLE notifications will not arrive")
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
    ) {
        // Older callback variant: the value is read from the characteristic itself.
        if (gatt != manager.gatt) return
        // A null value is ignored.
        val value = characteristic.value
        Log.i("AeryxBLE", "onCharacteristicChanged(deprecated): ${value?.size}B")
        if (value != null) manager.handleIncoming(value)
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray,
    ) {
        if (gatt != manager.gatt) return
        Log.i("AeryxBLE", "onCharacteristicChanged(new): ${value.size}B")
        manager.handleIncoming(value)
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int,
    ) {
        if (gatt != manager.gatt) return
        // A failed write is still acknowledged, and its status reaches the pending callback.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e("AeryxBLE", "onCharacteristicWrite FAILED status=$status")
        }
        manager.mainHandler.post { acknowledgeWrite(manager, status) }
    }

    companion object {
        /** Cancel the in-flight write timeout and advance the write queue. */
        fun acknowledgeWrite(manager: AeryxBleManager, status: Int) {
            // The write has completed, so its timeout must not fire.
            manager.mainHandler.removeCallbacks(manager.writeTimeoutRunnable)
            val expected = manager.pendingAckData
            // The callback fires only when the in-flight bytes equal the awaited bytes by content.
            // For example, if both are [1,2] and the status is success, the callback gets true. If
            // they differ, the pending callback stays for a later acknowledgement.
            if (expected != null && manager.inFlightData?.contentEquals(expected) == true) {
                manager.pendingAckData = null
                val callback = manager.pendingAckCallback
                manager.pendingAckCallback = null
                callback?.invoke(status == BluetoothGatt.GATT_SUCCESS)
            }
            // The in-flight state is cleared in every case, so drainWriteQueue can send the next
            // write.
            manager.inFlightData = null
            manager.inFlightAttempts = 0
            manager.writeInFlight = false
            manager.drainWriteQueue()
        }
    }
}
