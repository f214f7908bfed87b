// Stand-in for an Aeryx BLE module, a device that can't be had here, played through Robolectric's
// Bluetooth shadows: it shows up in a scan with its service UUID, accepts the GATT connection,
// hands the app the packet bytes it is given as RX notifications and records what the app writes
// to TX. It holds no app logic.
package au.net.solraro.aeryx.standin

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.nio.ByteBuffer
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

class StandInModule(private val context: Context, val name: String = "Aeryx module", pan: Int = 0xCAFE) {
    /** Every packet the app wrote to TX, in order. */
    val written = mutableListOf<ByteArray>()
    /** False plays a module whose write confirmations never reach the phone. */
    var confirmsWrites = true
    /** True refuses the next connection request, as a module that drops out mid-connect does. */
    var refusesNextConnection = false

    private val serviceUuid = uuid(1, pan)
    private val device = ShadowBluetoothDevice.newInstance("AE:00:00:00:00:01")
    private val rx = BluetoothGattCharacteristic(uuid(2, 0xCAFE), PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(rx)
        addCharacteristic(BluetoothGattCharacteristic(uuid(3, 0xCAFE), PROPERTY_WRITE, PERMISSION_WRITE))
    }
    private var gatt: BluetoothGatt? = null
    /** The phone's LE scanner, the one that hears its advertising. */
    val scanner get() = context.getSystemService(BluetoothManager::class.java)!!.adapter.bluetoothLeScanner
    private var app: BluetoothGattCallback? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    /** Starts advertising: from now on a scan for its service UUID finds it. */
    fun advertise() {
        val be = ByteBuffer.allocate(16).putLong(serviceUuid.mostSignificantBits).putLong(serviceUuid.leastSignificantBits)
        val record = ScanRecord.parseFromBytes(byteArrayOf(17, 7) + be.array().reversedArray())
        shadowOf(scanner).addScanResult(ScanResult(device, record, -60, 0))
    }

    /** Delivers one packet to the app as an RX notification. */
    fun send(packet: ByteArray) = app!!.onCharacteristicChanged(gatt!!, rx, packet)

    /** Drops the link, as a module going out of range does. */
    fun drop() = shadowOf(gatt).notifyDisconnection(device.address)

    private fun accept(g: BluetoothGatt) {
        val shadow = shadowOf(g)
        if (refusesNextConnection) {
            refusesNextConnection = false
            // A failed connection attempt reports GATT_ERROR (133) and the disconnected state.
            Handler(Looper.getMainLooper()).post { shadow.gattCallback.onConnectionStateChange(g, 133, BluetoothGatt.STATE_DISCONNECTED) }
            return
        }
        val appCallback = shadow.gattCallback
        gatt = g; app = appCallback
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(rx)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, s: Int, n: Int) = appCallback.onConnectionStateChange(g, s, n)
            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, s: Int) = appCallback.onMtuChanged(g, mtu, s)
            override fun onServicesDiscovered(g: BluetoothGatt, s: Int) = appCallback.onServicesDiscovered(g, s)
            override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, s: Int) = appCallback.onDescriptorWrite(g, d, s)
            override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
                @Suppress("DEPRECATION") written += c.value
                if (confirmsWrites) appCallback.onCharacteristicWrite(g, c, s)
            }
        })
        // A module answers a connection request a moment later, not within the call.
        Handler(Looper.getMainLooper()).post { shadow.notifyConnection(device.address) }
    }

    private fun uuid(n: Int, pan: Int) = UUID.fromString("AE00000$n-DEAD-BEEF-%04X-000000000000".format(pan))
}
