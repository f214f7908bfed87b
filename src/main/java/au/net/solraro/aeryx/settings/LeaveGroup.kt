/*
 * Removes every membership whose bit equals the given one and saves the rest, so bits [1, 4, 4]
 * with bit 4 store [1].
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.GroupMembership

internal suspend fun MutablePreferences.leaveGroup(
    current: List<GroupMembership>,
    bit: Int,
) {
    // If no entry has that bit, the list is still rewritten, with the same contents.
    this[SettingsStore.Keys.GROUP_MEMBERSHIPS_JSON] =
        GroupMembership.listToJSON(current.filter { it.bit != bit })
}
