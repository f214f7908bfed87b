/*
 * Stores the given PIN string under the admin PIN key, replacing any earlier value.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun MutablePreferences.setAdminPIN(pin: String) {
    this[SettingsStore.Keys.ADMIN_PIN] = pin
}
