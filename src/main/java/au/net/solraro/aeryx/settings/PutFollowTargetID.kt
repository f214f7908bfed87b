package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

// A missing target is stored as -1.
internal fun MutablePreferences.putFollowTargetID(id: UInt?) {
    // Long holds every UInt, e.g. 4294967295u stays positive, so -1 never collides.
    this[SettingsStore.Keys.FOLLOW_TARGET_ID] = if (id != null) id.toLong() else -1L
}
