/*
 * Runs one scan cycle: if no GATT connection exists, it starts a low-latency scan, schedules
 * stopScanIfIdle after SCAN_BURST_MS, and doubles the shared scanBackoffDelayMs up to
 * SCAN_BACKOFF_MAX_MS. It then reposts itself after the new delay, so the gaps between scans keep
 * growing up to the cap.
 */
package au.net.solraro.aeryx.ble

import android.bluetooth.le.ScanSettings

/** Reschedules background scans with exponential backoff, capped at 120 s. */
class BackoffScanRunnable(private val manager: AeryxBleManager) : Runnable {
    override fun run() {
        if (manager.gatt != null) return  // already connected
        manager.beginScanning(ScanSettings.SCAN_MODE_LOW_LATENCY)
        manager.mainHandler.postDelayed({ stopScanIfIdle(manager) }, AeryxBleManager.SCAN_BURST_MS)
        // The delay is doubled before reposting, so a 10 s delay becomes 20 s for the next run.
        manager.scanBackoffDelayMs = (manager.scanBackoffDelayMs * 2)
            .coerceAtMost(AeryxBleManager.SCAN_BACKOFF_MAX_MS)
        manager.mainHandler.postDelayed(this, manager.scanBackoffDelayMs)
    }

    companion object {
        /**
         * Returns early once connected, because onScanResult has already stopped the scan before
         * it started connecting.
         */
        fun stopScanIfIdle(manager: AeryxBleManager) {
            if (manager.gatt != null) return
            @Suppress("MissingPermission")
            manager.scanner?.stopScan(manager.scanCallback)
        }
    }
}
