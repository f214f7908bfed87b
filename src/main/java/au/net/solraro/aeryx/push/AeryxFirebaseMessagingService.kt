package au.net.solraro.aeryx.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import au.net.solraro.aeryx.AppForegroundTracker
import au.net.solraro.aeryx.ui.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Receives the pushes that tell of new messages and distress signals while the app isn't open. */
class AeryxFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushTokenHolder.set(token)
    }

    /**
     * A push with a distressId tells of a distress signal, one with a peer of a message; anything
     * else, or any push while an activity is started (the app shows it itself), posts nothing.
     * Tapping the notification opens MainActivity with the push's data as extras.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // This check comes first, so nothing is posted while an activity is started, whatever the
        // push carries.
        if (AppForegroundTracker.isForeground) return
        val data = message.data
        val distressId = data[KEY_DISTRESS_ID]
        val peer = data[KEY_PEER]
        // Order matters: a distress push also carries peer, so distressId has to be tested before
        // peer.
        val (title, text) = when {
            distressId != null -> "Distress signal" to data[KEY_MESSAGE]
            peer != null -> "New message" to data[KEY_TEXT]
            else -> return
        }
        // The notification id comes from the distress id, or else from peer and flag, e.g.
        // "1A2B/FFFFFFFF". A later push in the same conversation therefore replaces the earlier
        // notification, and a missing flag gives "1A2B/null".
        val id = (distressId ?: "$peer/${data[KEY_FLAG]}").hashCode()
        val intent = Intent(this, MainActivity::class.java)
        // Only keys present in the push are copied. An absent key stays absent as an extra, and
        // openPushDeepLink reads it as null.
        for (key in listOf(KEY_PEER, KEY_FLAG, KEY_DISTRESS_ID, KEY_LAT, KEY_LON)) {
            data[key]?.let { intent.putExtra(key, it) }
        }
        // One request code per conversation or signal, so each notification keeps its own extras.
        val pendingIntent = PendingIntent.getActivity(
            this, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // CHANNEL_ID must already exist through ensureNotificationChannel, because the system
        // drops a notification posted on a channel that was never created.
        val notification = Notification.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // If the NotificationManager cannot be obtained, nothing is posted and no error is raised.
        getSystemService(NotificationManager::class.java)?.notify(id, notification)
    }

    companion object {
        const val CHANNEL_ID = "aeryx_push"

        // The push's data keys, carried on as MainActivity's extras. A message push: peer (the
        // sender's device ID in hex), flag (hex, "FFFFFFFF" for a message to everyone) and text;
        // a distress push: distressId, lat, lon, peer (the signal's device ID in hex) and message.
        const val KEY_PEER = "peer"
        const val KEY_FLAG = "flag"
        const val KEY_TEXT = "text"
        const val KEY_DISTRESS_ID = "distressId"
        const val KEY_LAT = "lat"
        const val KEY_LON = "lon"
        const val KEY_MESSAGE = "message"

        /** The channel every push notification is posted on. */
        fun ensureNotificationChannel(context: Context) {
            val manager = context.getSystemService(NotificationManager::class.java) ?: return
            // The channel is created only once; later calls leave an existing channel, including
            // any settings the user changed, untouched.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, "Messages and distress", NotificationManager.IMPORTANCE_HIGH)
                )
            }
        }
    }
}
