package au.net.solraro.aeryx.ui

import f0.k2_2
import i0.m_2
import i0.q_2
import m9.d_2

internal val TripPlannerLambda6: Function2<m_2, Int, Unit> = lambda@{ composer: m_2, changed: Int ->
    if ((changed and 3) == 2) {
        val composerImpl = composer as q_2
        if (composerImpl.C()) {
            composerImpl.Q()
            return@lambda
        }
    }
    k2_2.b(d_2.t(), "Remove stop", null, 0L, composer, 48, 12)
}
