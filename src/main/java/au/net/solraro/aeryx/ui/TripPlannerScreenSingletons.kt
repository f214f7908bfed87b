package au.net.solraro.aeryx.ui

import i0.m_2
import q0.a_2
import r.t0_2

internal object TripPlannerScreenSingletons {

    /**
     * Each lambda is wrapped with a fixed key so its identity stays stable across recompositions.
     */
    val lambda1: Function2<m_2, Int, Any?> = a_2(1851829205, TripPlannerLambda1, false)

    val lambda2: Function2<m_2, Int, Any?> = a_2(-1816610736, TripPlannerLambda2, false)

    val lambda3: Function3<t0_2, m_2, Int, Any?> = a_2(2054946448, TripPlannerLambda3, false)

    val lambda4: Function2<m_2, Int, Any?> = a_2(-923989386, TripPlannerLambda4, false)

    /** "Move down" icon. */
    val lambda5: Function2<m_2, Int, Any?> = a_2(-243085217, TripPlannerLambda5, false)

    /** "Remove stop" icon. */
    val lambda6: Function2<m_2, Int, Any?> = a_2(627736382, TripPlannerLambda6, false)

    /** OutlinedButton content with the "End Trip" text. */
    val lambda7: Function3<t0_2, m_2, Int, Any?> = a_2(-1173737445, TripPlannerLambda7, false)
}
