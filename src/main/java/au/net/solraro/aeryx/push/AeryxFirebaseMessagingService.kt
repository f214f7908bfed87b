package au.net.solraro.aeryx.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService

/** Receives the pushes that tell of new messages and distress signals while the app isn't open. */
class AeryxFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val CHANNEL_ID = "aeryx_push"

        /** The channel every push notification is posted on. */
        fun ensureNotificationChannel(context: Context) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Messages and distress", NotificationManager.IMPORTANCE_HIGH)
                )
            }
        }
    }
}
