/*
 * Round-trips lists of favourite places and group memberships through their JSON list forms. It
 * also checks that the readers skip entries they cannot use and return an empty list for malformed
 * text instead of throwing.
 */
package au.net.solraro.aeryx.model

import au.net.solraro.aeryx.routing.GeocodingResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModelJsonTest {
    @Test
    fun favouritesAndMembershipsSurviveJson() {
        val places = listOf(
            FavouritePlace.from(GeocodingResult("Daly Waters Pub", "Stuart Hwy", GeocodingResult.EntryType.FOOD, GeoPoint(-16.2545, 133.3696))),
            FavouritePlace("p2", "Home", "", GeocodingResult.EntryType.ADDRESS, -33.8688, 151.2093),
        )
        assertEquals(places, FavouritePlace.listFromJSON(FavouritePlace.listToJSON(places)))
        // The second group covers the edges: top bit 0x1F, an empty name and an all-0xFF key.
        val groups = listOf(GroupMembership(0x10, "AERYX", GroupMembership.generatePSK()), GroupMembership(0x1F, "", ByteArray(32) { -1 }))
        assertEquals(groups, GroupMembership.listFromJSON(GroupMembership.listToJSON(groups)))
    }

    @Test
    fun unusableEntriesAreDropped() {
        // 64 hex characters encode the 32-byte key.
        val psk = "AB".repeat(32)
        assertEquals(
            listOf("ok"),
            GroupMembership.listFromJSON("""[{"bit":16,"name":"ok","psk":"$psk"},{"bit":16,"psk":"${psk}0"},{"bit":16,"psk":"${"ZZ".repeat(32)}"}]""").map { it.name },
        )
        assertEquals(
            listOf("b" to GeocodingResult.EntryType.POI),
            FavouritePlace.listFromJSON("""[{"name":"a"},{"id":"b","kind":99}]""").map { it.id to it.kind },
        )
        assertEquals(emptyList<FavouritePlace>(), FavouritePlace.listFromJSON("{not json"))
        // An array whose element is not an object yields nothing rather than failing.
        assertEquals(emptyList<GroupMembership>(), GroupMembership.listFromJSON("[1]"))
    }
}
