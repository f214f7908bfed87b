/*
 * Runs a Room query callable on the right thread for the current transaction state: directly when
 * the database is open and reports a transaction in progress, on the coroutine's transaction
 * dispatcher when one is in the context, else on a dispatcher over the database's transaction
 * executor. Also formats the names of table-modification triggers.
 */
package androidx.room

import java.util.concurrent.Callable
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext

abstract class d_2 {
    companion object {
        @JvmStatic
        suspend fun execute(database: RoomDatabase, callable: Callable<*>): Any? {
            if (database.isOpenInternal && database.inTransaction()) {
                return callable.call()
            }
            // Inside a transaction block the query runs on that transaction's dispatcher.
            val transactionDispatcher = coroutineContext[a0_2.d]?.transactionDispatcher
            if (transactionDispatcher != null) {
                return withContext(transactionDispatcher) { callable.call() }
            }
            // The transaction dispatcher is created once per database and kept in its backing field map.
            val backingFieldMap = database.backingFieldMap
            var dispatcher = backingFieldMap["TransactionDispatcher"]
            if (dispatcher == null) {
                val transactionExecutor = database.transactionExecutor
                dispatcher = transactionExecutor.asCoroutineDispatcher()
                backingFieldMap["TransactionDispatcher"] = dispatcher
            }
            return withContext(dispatcher as CoroutineDispatcher) { callable.call() }
        }

        @JvmStatic
        fun getTriggerName(tableName: String, triggerType: String): String {
            // Joins the table and trigger type inside backticks so the name can be quoted as an
            // SQL identifier; table "user" with type "INSERT" gives
            // `room_table_modification_trigger_user_INSERT`.
            return "`room_table_modification_trigger_" + tableName + "_" + triggerType + "`"
        }
    }
}
