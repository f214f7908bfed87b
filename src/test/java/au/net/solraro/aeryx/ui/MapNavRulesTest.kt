/*
 * Checks the pure navigation helpers navInstruction, cumulativeDistFromEnd and compassDir on short
 * paths near one latitude.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.NavInstruction.Turn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class MapNavRulesTest {
    private val a = GeoPoint(-42.88, 147.32)
    private val b = GeoPoint(-42.88, 147.33)

    @Test
    fun nextTurnIsTheFirstBendOfTwentyDegreesOrMoreElseArrival() {
        val c = GeoPoint(-42.89, 147.33)
        // The path a to b heads east and b to c heads south, a 90 degree right bend at b;
        // distanceM runs to that bend and remainingM covers the whole path.
        val right = navInstruction(a, listOf(a, b, c))!!
        assertEquals(Turn.RIGHT, right.turn)
        assertEquals(a.distanceTo(b), right.distanceM, 1e-6)
        assertEquals(a.distanceTo(b) + b.distanceTo(c), right.remainingM, 1e-6)
        // A bend of about 30 degrees to the left, after a bend too slight to count.
        val bendy = listOf(a, b, GeoPoint(-42.88005, 147.34), GeoPoint(-42.8758, 147.35))
        assertEquals(Turn.SLIGHT_LEFT, navInstruction(a, bendy)!!.turn)
        // Starting west of a on a straight line there is no bend, so the instruction is ARRIVE,
        // with the remaining distance to b matched within 1 m.
        val straight = navInstruction(GeoPoint(-42.88, 147.31), listOf(a, b))!!
        assertEquals(Turn.ARRIVE, straight.turn)
        assertEquals(GeoPoint(-42.88, 147.31).distanceTo(b), straight.remainingM, 1.0)
        // A path of a single point yields null.
        assertEquals(null, navInstruction(a, listOf(a)))
    }

    @Test
    fun distancesFromTheEndAndCompassPoints() {
        val c = GeoPoint(-42.89, 147.33)
        assertArrayEquals(doubleArrayOf(a.distanceTo(b) + b.distanceTo(c), b.distanceTo(c), 0.0), cumulativeDistFromEnd(listOf(a, b, c)), 1e-9)
        // 350 rounds to N, and -90 is read as W.
        assertEquals(listOf("N", "N", "E", "SW", "W"), listOf(0f, 350f, 90f, 225f, -90f).map(::compassDir))
    }
}
