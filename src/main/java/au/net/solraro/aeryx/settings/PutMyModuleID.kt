package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

// A missing module id is stored as -1.
internal fun MutablePreferences.putMyModuleID(id: UInt?) {
    // Widening to Long keeps UInt.MAX_VALUE positive, distinct from the -1 sentinel.
    this[SettingsStore.Keys.MY_MODULE_ID] = if (id != null) id.toLong() else -1L
}
