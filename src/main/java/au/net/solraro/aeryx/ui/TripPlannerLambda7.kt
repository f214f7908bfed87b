package au.net.solraro.aeryx.ui

import f0.e7_2
import i0.m_2
import i0.q_2
import r.t0_2

internal val TripPlannerLambda7: Function3<t0_2, m_2, Int, Unit> = lambda@{ scope: t0_2, composer: m_2, changed: Int ->
    if ((changed and 0x11) == 16) {
        val composerImpl = composer as q_2
        if (composerImpl.C()) {
            composerImpl.Q()
            return@lambda
        }
    }
    // Only the text is passed; 131070 marks the other parameters as defaults.
    e7_2.b("End Trip", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
}
