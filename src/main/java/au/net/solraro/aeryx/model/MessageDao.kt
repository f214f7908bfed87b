/*
 * Room chat-history queries on the messages table: insert a row, delete one message, one
 * conversation or every row, and load all rows.
 */
package au.net.solraro.aeryx.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/** Chat history queries; [MessageDao_Impl] is their implementation as Room writes it. */
@Dao
interface MessageDao {
    @Insert
    suspend fun insert(message: PersistedMessageEntity)

    @Query("DELETE FROM messages WHERE id = :id")
    suspend fun deleteMessage(id: String)

    @Query("DELETE FROM messages WHERE conversationKey = :key")
    suspend fun deleteConversation(key: Long)

    @Query("DELETE FROM messages")
    suspend fun deleteAll()

    /**
     * Oldest first; SQL sets no order among rows that share a timestamp.
     */
    @Query("SELECT * FROM messages ORDER BY timestamp ASC")
    suspend fun loadAll(): List<PersistedMessageEntity>
}
