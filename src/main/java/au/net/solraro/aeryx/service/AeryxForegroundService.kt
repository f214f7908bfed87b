/*
 * Runs a foreground service that owns a BLE manager and keeps it scanning for as long as the
 * service lives. onCreate builds the manager, registers a low-importance channel, goes foreground
 * with an ongoing notification and only then starts the scan, while onDestroy stops the scan.
 * Clients bind to get LocalBinder and reach the service, and through it bleManager. start()
 * launches the service.
 */
package au.net.solraro.aeryx.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import au.net.solraro.aeryx.R
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.ui.MainActivity

class AeryxForegroundService : Service() {

    private val binder = LocalBinder()

    /**
     * Assigned in onCreate, so reading it before then throws; the private setter leaves only the
     * service able to replace it.
     */
    lateinit var bleManager: AeryxBleManager
        private set

    inner class LocalBinder : Binder() {
        val service: AeryxForegroundService get() = this@AeryxForegroundService
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("AeryxService", "onCreate")
        bleManager = AeryxBleManager(applicationContext)
        // The channel must exist before the notification built on CHANNEL_ID is posted by
        // startForeground.
        createNotificationChannel()

        val notification = buildNotification()
        Log.d("AeryxService", "Starting foreground with types: location | connectedDevice")

        // On API 34 and up, the location and connected-device service types are passed explicitly;
        // older versions use the untyped overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                NOTIFICATION_ID,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION or
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            )
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        Log.d("AeryxService", "Foreground started successfully")

        // Start BLE scan on BLE manager
        bleManager.startScan()
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        // Stops scanning before teardown so the manager does not keep scanning after the service
        // is gone.
        bleManager.stopScan()
        super.onDestroy()
    }

    private fun buildNotification(): Notification {
        // Tapping the notification opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent on every rebuild.
        val pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.notification_tracking))
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
    }

    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        // Creating a channel whose ID already exists does not reset the user's settings for it, so
        // repeated onCreate calls are harmless.
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    companion object {
        private const val CHANNEL_ID = "aeryx_tracking"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            // A service started this way must call startForeground soon after, which onCreate
            // does.
            context.startForegroundService(Intent(context, AeryxForegroundService::class.java))
        }
    }
}
