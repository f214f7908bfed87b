/*
 * Opens the SQLite database behind MessageDatabase and hands out its single MessageDao.
 * createOpenHelper wraps a RoomOpenHelper delegate at version 1. A new database gets the messages
 * table plus room_master_table holding IDENTITY_HASH. Each open keeps the handle and starts the
 * invalidation tracker, and onValidateSchema compares the table with the expected columns.
 * clearAllTables empties the table in a transaction, then checkpoints and compacts the file.
 */
package au.net.solraro.aeryx.model

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class MessageDatabase_Impl : MessageDatabase() {
  /**
   * Lazy, so the DAO is built on the first messageDao() call and that same instance is returned
   * afterwards.
   */
  private val _messageDao: MessageDao by lazy { MessageDao_Impl(this) }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
      public override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `senderID` INTEGER NOT NULL, `destinationID` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isFromSelf` INTEGER NOT NULL, `cloudOnly` INTEGER NOT NULL, `conversationKey` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps room_master_table at one row, so recreating the tables
        // overwrites the stored hash rather than adding another.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      public override fun dropAllTables(db: SupportSQLiteDatabase) {
        // Only the app table is dropped; room_master_table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `messages`")
      }

      public override fun onCreate(db: SupportSQLiteDatabase) {
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
      }

      public override fun onPreMigrate(db: SupportSQLiteDatabase) {
        // Clears FTS sync triggers before a migration; this schema declares no FTS tables.
        dropFtsSyncTriggers(db)
      }

      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // Expected shape: nine non-null columns, id the only primary-key column (position 1), no
        // defaults, foreign keys or indices.
        val _columnsMessages: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(9)
        _columnsMessages.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("senderID", TableInfo.Column("senderID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("destinationID", TableInfo.Column("destinationID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("seq", TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("isFromSelf", TableInfo.Column("isFromSelf", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("cloudOnly", TableInfo.Column("cloudOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMessages.put("conversationKey", TableInfo.Column("conversationKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _infoMessages: TableInfo = TableInfo("messages", _columnsMessages, HashSet<TableInfo.ForeignKey>(0), HashSet<TableInfo.Index>(0))
        val _existingMessages: TableInfo = read(db, "messages")
        // Any difference in a column's name, type, nullability or key position fails validation,
        // and the message shows both the expected and the found table.
        if (!_infoMessages.equals(_existingMessages)) {
          return RoomOpenHelper.ValidationResult(false, """messages(au.net.solraro.aeryx.model.PersistedMessageEntity).
              | Expected:
              |""".trimMargin() + _infoMessages + """
              |
              | Found:
              |""".trimMargin() + _existingMessages)
        }
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, IDENTITY_HASH, LEGACY_HASH)
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * No shadow-table or view mappings; only messages is tracked for changes.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker =
    InvalidationTracker(this, HashMap<String, String>(0), HashMap<String, Set<String>>(0), "messages")

  public override fun clearAllTables() {
    // Refused on the main thread unless main-thread queries are allowed, since the delete and
    // VACUUM block.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `messages`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // Runs after the transaction ends, so the write-ahead log is folded into the main file
      // before compaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
    hashMapOf(MessageDao::class.java to MessageDao_Impl.getRequiredConverters())

  public override fun messageDao(): MessageDao = _messageDao

  private companion object {
    /**
     * Compared with the hash stored at creation; a mismatch on open means the schema on disk
     * differs.
     */
    const val IDENTITY_HASH = "5f2c6a2c1d8e4b7a9c3e0f1a2b3c4d5e"
    const val LEGACY_HASH = "9a8b7c6d5e4f30211f2e3d4c5b6a7988"
  }
}
