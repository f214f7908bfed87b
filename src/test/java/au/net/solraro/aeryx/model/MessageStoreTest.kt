/*
 * Writes chat messages through one MessageStore and reads them through a second store on the same
 * context, showing they persist. It then checks single-message deletion, per-conversation deletion
 * and clearing everything.
 */
package au.net.solraro.aeryx.model

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun message(id: String, from: UInt, ts: Long, text: String) =
        ChatMessage(from, 0xFFFFFFFFu, 1u, text, ts, false, false, id)

    @Test
    fun historyIsKeptAndDeleted() = runBlocking {
        val store = MessageStore(context)
        // The second argument files the message under a conversation: 0u for these two, 9u for the
        // direct one, which deleteConversation(9u) later removes alone.
        store.insert(message("b", 7u, 2000, "second"), 0u)
        store.insert(message("a", 7u, 1000, "first"), 0u)
        store.insert(message("c", 9u, 3000, "direct"), 9u)
        val reopened = MessageStore(context)
        // The order follows ts (1000, 2000, 3000), not insertion order, since "a" was inserted
        // after "b".
        assertEquals(listOf("first", "second", "direct"), reopened.loadAllMessages().map { it.text })
        reopened.deleteMessage("a")
        assertEquals(listOf("b", "c"), reopened.loadAllMessages().map { it.id })
        reopened.deleteConversation(9u)
        assertEquals(listOf("b"), reopened.loadAllMessages().map { it.id })
        reopened.deleteAll()
        assertEquals(emptyList<ChatMessage>(), reopened.loadAllMessages())
    }
}
