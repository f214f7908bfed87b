/*
 * Stores chat messages in a `messages` SQLite table through Room, using one reusable insert
 * adapter and three shared delete statements built once in the constructor. Each write runs inside
 * `CoroutinesRoom.execute` with a transaction, so the caller suspends while the work runs off the
 * calling thread. Reads go through `loadAll`, which copies every row into a new
 * `PersistedMessageEntity` list. Booleans are stored as integer 1 or 0 and turned back into
 * `Boolean` on read.
 */
package au.net.solraro.aeryx.model

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MessageDao_Impl(
  __db: RoomDatabase,
) : MessageDao {
  /**
   * Every statement, adapter and query below runs against this database.
   */
  private val __db: RoomDatabase

  /**
   * Holds the compiled INSERT so repeated inserts reuse one prepared statement instead of parsing
   * the SQL each time.
   */
  private val __insertionAdapterOfPersistedMessageEntity:
      EntityInsertionAdapter<PersistedMessageEntity>

  /**
   * Each shared statement may be held by one caller at a time between `acquire` and `release`, so
   * every use must release it in a `finally`.
   */
  private val __preparedStmtOfDeleteMessage: SharedSQLiteStatement

  private val __preparedStmtOfDeleteConversation: SharedSQLiteStatement

  private val __preparedStmtOfDeleteAll: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__insertionAdapterOfPersistedMessageEntity = object :
        EntityInsertionAdapter<PersistedMessageEntity>(__db) {
      // With OR ABORT, a row that breaks a table constraint fails the statement and throws;
      // nothing is replaced or skipped.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `messages` (`id`,`senderID`,`destinationID`,`seq`,`text`,`timestamp`,`isFromSelf`,`cloudOnly`,`conversationKey`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Binding positions 1 to 9 must follow the column order in the INSERT text. Reordering
      // either one without the other would store values in the wrong columns.
      protected override fun bind(statement: SupportSQLiteStatement, entity: PersistedMessageEntity) {
        statement.bindString(1, entity.id)
        statement.bindLong(2, entity.senderID)
        statement.bindLong(3, entity.destinationID)
        statement.bindLong(4, entity.seq.toLong())
        statement.bindString(5, entity.text)
        statement.bindLong(6, entity.timestamp)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; `loadAll` reads any
        // non-zero value back as true.
        val _tmp: Int = if (entity.isFromSelf) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmp_1: Int = if (entity.cloudOnly) 1 else 0
        statement.bindLong(8, _tmp_1.toLong())
        statement.bindLong(9, entity.conversationKey)
      }
    }
    this.__preparedStmtOfDeleteMessage = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM messages WHERE id = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteConversation = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM messages WHERE conversationKey = ?"
        return _query
      }
    }
    this.__preparedStmtOfDeleteAll = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String {
        val _query: String = "DELETE FROM messages"
        return _query
      }
    }
  }

  /**
   * The `true` flag runs this work in a transaction context, so writes are not interleaved with
   * other transactional work on the same database.
   */
  public override suspend fun insert(message: PersistedMessageEntity): Unit = CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
    public override fun call() {
      // If the insert throws, `setTransactionSuccessful` is never reached, so `endTransaction`
      // rolls the write back and the exception goes on to the caller.
      __db.beginTransaction()
      try {
        __insertionAdapterOfPersistedMessageEntity.insert(message)
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    }
  })

  public override suspend fun deleteMessage(id: String) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        // The statement must be acquired before binding the id. An id that matches no row deletes
        // nothing and raises no error.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteMessage.acquire()
        var _argIndex: Int = 1
        _stmt.bindString(_argIndex, id)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          // Releasing in the outer `finally` hands the statement back even when the delete or the
          // transaction throws.
          __preparedStmtOfDeleteMessage.release(_stmt)
        }
      }
    })
  }

  /**
   * Removes every message whose `conversationKey` equals `key`, for example all rows stored with
   * key 42, in a single statement.
   */
  public override suspend fun deleteConversation(key: Long) {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteConversation.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, key)
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfDeleteConversation.release(_stmt)
        }
      }
    })
  }

  /**
   * With no WHERE clause, this empties the whole table in one transaction.
   */
  public override suspend fun deleteAll() {
    CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
      public override fun call() {
        val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
        try {
          __db.beginTransaction()
          try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
          } finally {
            __db.endTransaction()
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt)
        }
      }
    })
  }

  public override suspend fun loadAll(): List<PersistedMessageEntity> {
    val _sql: String = "SELECT * FROM messages ORDER BY timestamp ASC"
    // Takes a query object from Room's pool with zero bound arguments. It must be released after
    // the cursor is read.
    val _statement: RoomSQLiteQuery = acquire(_sql, 0)
    // `false` means no transaction for this read. The `CancellationSignal` lets cancelling the
    // coroutine stop the query.
    return CoroutinesRoom.execute(__db, false, CancellationSignal(), object : Callable<List<PersistedMessageEntity>> {
      public override fun call(): List<PersistedMessageEntity> {
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
          // Columns are looked up by name, not by position, so a missing column throws here rather
          // than silently reading the wrong field.
          val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
          val _cursorIndexOfSenderID: Int = getColumnIndexOrThrow(_cursor, "senderID")
          val _cursorIndexOfDestinationID: Int = getColumnIndexOrThrow(_cursor, "destinationID")
          val _cursorIndexOfSeq: Int = getColumnIndexOrThrow(_cursor, "seq")
          val _cursorIndexOfText: Int = getColumnIndexOrThrow(_cursor, "text")
          val _cursorIndexOfTimestamp: Int = getColumnIndexOrThrow(_cursor, "timestamp")
          val _cursorIndexOfIsFromSelf: Int = getColumnIndexOrThrow(_cursor, "isFromSelf")
          val _cursorIndexOfCloudOnly: Int = getColumnIndexOrThrow(_cursor, "cloudOnly")
          val _cursorIndexOfConversationKey: Int = getColumnIndexOrThrow(_cursor, "conversationKey")
          // The cursor's row count presizes the list, so adding every row needs no regrowth.
          val _result: MutableList<PersistedMessageEntity> = ArrayList<PersistedMessageEntity>(_cursor.getCount())
          while (_cursor.moveToNext()) {
            val _item: PersistedMessageEntity
            val _tmpId: String
            _tmpId = _cursor.getString(_cursorIndexOfId)
            val _tmpSenderID: Long
            _tmpSenderID = _cursor.getLong(_cursorIndexOfSenderID)
            val _tmpDestinationID: Long
            _tmpDestinationID = _cursor.getLong(_cursorIndexOfDestinationID)
            val _tmpSeq: Int
            _tmpSeq = _cursor.getInt(_cursorIndexOfSeq)
            val _tmpText: String
            _tmpText = _cursor.getString(_cursorIndexOfText)
            val _tmpTimestamp: Long
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp)
            val _tmpIsFromSelf: Boolean
            val _tmp: Int
            _tmp = _cursor.getInt(_cursorIndexOfIsFromSelf)
            _tmpIsFromSelf = _tmp != 0
            val _tmpCloudOnly: Boolean
            val _tmp_1: Int
            _tmp_1 = _cursor.getInt(_cursorIndexOfCloudOnly)
            _tmpCloudOnly = _tmp_1 != 0
            val _tmpConversationKey: Long
            _tmpConversationKey = _cursor.getLong(_cursorIndexOfConversationKey)
            // The constructor arguments follow the column order. Rows with equal timestamps come
            // back in no guaranteed order, since `timestamp` is the only sort key.
            _item = PersistedMessageEntity(_tmpId,_tmpSenderID,_tmpDestinationID,_tmpSeq,_tmpText,_tmpTimestamp,_tmpIsFromSelf,_tmpCloudOnly,_tmpConversationKey)
            _result.add(_item)
          }
          return _result
        } finally {
          // Closing the cursor and releasing the pooled query happen even if reading a row throws.
          _cursor.close()
          _statement.release()
        }
      }
    })
  }

  public companion object {
    /**
     * Returns an empty list because this DAO declares no type converters; each field is bound and
     * read as a plain SQLite type.
     */
    @JvmStatic
    public fun getRequiredConverters(): List<Class<*>> = emptyList()
  }
}
