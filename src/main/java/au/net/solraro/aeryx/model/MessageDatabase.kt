package au.net.solraro.aeryx.model

import androidx.room.Database
import androidx.room.RoomDatabase

/** The chat history database; Room finds [MessageDatabase_Impl] by name at run time. */
@Database(entities = [PersistedMessageEntity::class], version = 1, exportSchema = false)
abstract class MessageDatabase : RoomDatabase() {
    /**
     * Room supplies this. MessageDatabase_Impl returns one lazily built DAO.
     */
    abstract fun messageDao(): MessageDao
}
