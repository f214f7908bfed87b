package au.net.solraro.aeryx.ui

import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Landscape left label
internal object ComposableSingletonsSettingsScreenKt56 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // For this no-scope form, only changed values whose low two bits equal 2 let the
            // composer skip.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The label is a fixed literal with no captured state, so one object instance serves every
        // use.
        Text("Landscape left", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
