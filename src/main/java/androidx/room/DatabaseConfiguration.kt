package androidx.room

import android.content.Context

import java.util.ArrayList
import java.util.LinkedHashSet

import sync.SharedMonitor

/**
 * Holds the settings a database is opened with; the monitor argument is accepted but not stored.
 */
class DatabaseConfiguration(
    @JvmField val context: Context?,
    monitor: SharedMonitor?,
    @JvmField val migrationContainer: s_2,
    @JvmField val c: ArrayList<*>?,
    @JvmField val journalMode: r_2,
    @JvmField val e: LinkedHashSet<*>?,
    @JvmField val f: ArrayList<*>?,
    @JvmField val g: ArrayList<*>?
)
