package au.net.solraro.aeryx.ui

import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Group name label
internal object ComposableSingletonsSettingsScreenKt53 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // The skip check compares (changed and 3) with 2. A value of 0 or 1 always redraws the
            // label without asking the composer.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // This field label is a fixed literal, matching the other no-scope labels that all pass
        // identical trailing arguments.
        Text("Group name", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
