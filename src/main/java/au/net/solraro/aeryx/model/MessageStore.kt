package au.net.solraro.aeryx.model

import android.content.Context
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Room-backed persistence for chat history.
 *
 * Builds the [MessageDatabase] on construction and exposes a coroutine-suspending API
 * that runs storage IO on [Dispatchers.IO] so call sites don't block the UI thread.
 */
class MessageStore(context: Context) {

    private val dao: MessageDao

    init {
        // The application context is kept so the database never holds an Activity alive.
        val appContext = context.applicationContext
        val builder = Room.databaseBuilder(
            appContext,
            MessageDatabase::class.java,
            "aeryx_messages.db",
        )
        // Room builds lazily and opens the database file on first DAO use, so constructing this
        // store does no disk IO; only the suspend calls below touch storage, each on
        // Dispatchers.IO.
        dao = builder.build().messageDao()
    }

    /** Loads all stored messages. */
    suspend fun loadAllMessages(): List<ChatMessage> = withContext(Dispatchers.IO) {
        dao.loadAll().map { it.asChatMessage() }
    }

    /** Inserts a single message under the given conversation. */
    suspend fun insert(message: ChatMessage, conversationKey: UInt) {
        withContext(Dispatchers.IO) {
            dao.insert(PersistedMessageEntity.from(message, conversationKey))
        }
    }

    /** Deletes a single message by its identifier. */
    suspend fun deleteMessage(id: String) {
        withContext(Dispatchers.IO) {
            dao.deleteMessage(id)
        }
    }

    /** Deletes every stored message belonging to a conversation. */
    suspend fun deleteConversation(key: UInt) {
        withContext(Dispatchers.IO) {
            // The conversation key is widened to Long for the DAO, so a UInt above Int.MAX_VALUE
            // keeps its value, e.g. 4294967295u stays 4294967295.
            dao.deleteConversation(key.toLong())
        }
    }

    /** Deletes every stored message. */
    suspend fun deleteAll() {
        withContext(Dispatchers.IO) {
            dao.deleteAll()
        }
    }
}
