package au.net.solraro.aeryx.push

import android.content.Intent

/**
 * Reads the deep link a push notification opened MainActivity with (the push's data, carried as
 * extras) and hands it on: a distress signal, else a conversation; an intent without either does
 * nothing.
 */
fun openPushDeepLink(
    intent: Intent?,
    openMessages: (peerHex: String?, flagHex: String?) -> Unit,
    openDistress: (distressId: String?, lat: Double?, lon: Double?, peerIdHex: String?) -> Unit,
) {
    val extras = intent?.extras ?: return
    val peer = extras.getString(AeryxFirebaseMessagingService.KEY_PEER)
    val distressId = extras.getString(AeryxFirebaseMessagingService.KEY_DISTRESS_ID)
    when {
        // Distress is checked before peer because a distress push carries peer too. A lat or lon
        // that does not parse is passed on as null rather than failing.
        distressId != null -> openDistress(
            distressId,
            extras.getString(AeryxFirebaseMessagingService.KEY_LAT)?.toDoubleOrNull(),
            extras.getString(AeryxFirebaseMessagingService.KEY_LON)?.toDoubleOrNull(),
            peer,
        )
        peer != null -> openMessages(peer, extras.getString(AeryxFirebaseMessagingService.KEY_FLAG))
    }
}
