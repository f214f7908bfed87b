/*
 * Saves the group name string under MY_GROUP_NAME, empty strings included.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.putMyGroupName(name: String) {
    this[SettingsStore.Keys.MY_GROUP_NAME] = name
}
