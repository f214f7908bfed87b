/*
 * Shows the membership's name as plain text, nothing more.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import au.net.solraro.aeryx.model.GroupMembership

internal class DirectAdoptMembershipText(
    private val membership: GroupMembership,
) {
    @Composable
    operator fun invoke() {
                    Text(membership.name)
    }
}
