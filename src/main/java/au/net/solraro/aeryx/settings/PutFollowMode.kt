/*
 * Persists a follow mode by its storageKey rather than the FollowMode value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putFollowMode(mode: FollowMode) {
    this[SettingsStore.Keys.FOLLOW_MODE] = mode.storageKey
}
