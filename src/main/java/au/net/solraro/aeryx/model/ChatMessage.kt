package au.net.solraro.aeryx.model

import java.util.UUID

/**
 * A persisted chat message with a per-sender 16-bit seq.
 *
 * [timestamp] is milliseconds since epoch.
 * [id] is a locally-minted UUID.
 */
data class ChatMessage(
    val senderID: UInt,
    val destinationID: UInt,
    val seq: UShort,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isFromSelf: Boolean = false,
    val cloudOnly: Boolean = false,
    val id: String = UUID.randomUUID().toString(),
)
