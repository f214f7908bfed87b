/*
 * Sets HAS_UNLOCKED_BONUS_ICONS to true inside a preferences edit.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.unlockBonusIcons() {
    set(SettingsStore.Keys.HAS_UNLOCKED_BONUS_ICONS, true)
}
