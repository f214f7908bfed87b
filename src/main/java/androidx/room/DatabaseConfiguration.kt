/*
 * Immutable bundle of the settings a Room database is configured with, from context and journal
 * mode to migration, callback and converter lists, kept as read-only JVM fields for Java callers.
 */
package androidx.room

import android.content.Context

import java.util.ArrayList
import java.util.LinkedHashSet

import sync.SharedMonitor

class DatabaseConfiguration(
    @JvmField val context: Context?,
    monitor: SharedMonitor?,
    @JvmField val migrationContainer: s_2,
    @JvmField val callbacks: ArrayList<*>?,
    @JvmField val journalMode: RoomDatabase.JournalMode,
    @JvmField val migrationNotRequiredFrom: LinkedHashSet<*>?,
    @JvmField val typeConverters: ArrayList<*>?,
    @JvmField val autoMigrationSpecs: ArrayList<*>?
)
