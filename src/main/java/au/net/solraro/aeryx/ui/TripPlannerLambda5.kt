package au.net.solraro.aeryx.ui

import b1.s0_2
import f0.k2_2
import h1.d_2
import h1.h_2
import h1.k_2
import h1.l_2
import h1.p_2
import h1.z_2
import i0.m_2
import i0.q_2
import m8.a_2

internal val TripPlannerLambda5: Function2<m_2, Int, Unit> = lambda@{ composer: m_2, changed: Int ->
    if ((changed and 3) == 2) {
        val composerImpl = composer as q_2
        if (composerImpl.C()) {
            composerImpl.Q()
            return@lambda
        }
    }
    // The arrow icon is built on first use and cached.
    var icon = a_2.e
    // A null cache means the icon is built here once and stored, so later calls reuse it.
    if (icon == null) {
        val builder = d_2("Filled.KeyboardArrowDown", false)
        val defaultFillType = z_2.a
        val fill = s0_2(b1.v_2.b)
        val nodes = ArrayList<Any>(32)
        // Path commands for a downward chevron, closed at the end.
        nodes.add(l_2(7.41f, 8.59f))
        nodes.add(k_2(12.0f, 13.17f))
        nodes.add(p_2(4.59f, -4.58f))
        nodes.add(k_2(18.0f, 10.0f))
        nodes.add(p_2(-6.0f, 6.0f))
        nodes.add(p_2(-6.0f, -6.0f))
        nodes.add(p_2(1.41f, -1.41f))
        nodes.add(h_2.b)
        d_2.a(builder, nodes, fill)
        icon = builder.b()
        a_2.e = icon
    }
    // Draws the icon with "Move down" as its content description.
    k2_2.b(icon, "Move down", null, 0L, composer, 48, 12)
}
