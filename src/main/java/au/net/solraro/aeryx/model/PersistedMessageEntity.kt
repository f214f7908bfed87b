/*
 * Converts chat messages to and from rows of a Room table. from builds a row under a conversation
 * key supplied by the caller, and asChatMessage rebuilds the message from the stored columns.
 * conversationKey is not carried back into the message.
 */
package au.net.solraro.aeryx.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Stored form of a chat message. Unsigned 32-bit IDs and [conversationKey] are widened to Long. */
@Entity(tableName = "messages")
data class PersistedMessageEntity(
    @PrimaryKey val id: String,
    val senderID: Long,
    val destinationID: Long,
    val seq: Int,
    val text: String,
    val timestamp: Long,
    val isFromSelf: Boolean,
    val cloudOnly: Boolean,
    val conversationKey: Long,
) {
    /**
     * toUInt and toUShort narrow the stored values back to their unsigned types. The row's id is
     * passed last, by position.
     */
    fun asChatMessage(): ChatMessage = ChatMessage(
        senderID.toUInt(), destinationID.toUInt(), seq.toUShort(),
        text, timestamp, isFromSelf, cloudOnly, id
    )

    companion object {
        // toLong keeps unsigned values above Int.MAX_VALUE positive; for example, 0xFFFFFFFFu is
        // stored as 4294967295.
        fun from(message: ChatMessage, convKey: UInt): PersistedMessageEntity = PersistedMessageEntity(
            id = message.id,
            senderID = message.senderID.toLong(),
            destinationID = message.destinationID.toLong(),
            seq = message.seq.toInt(),
            text = message.text,
            timestamp = message.timestamp,
            isFromSelf = message.isFromSelf,
            cloudOnly = message.cloudOnly,
            conversationKey = convKey.toLong()
        )
    }
}
