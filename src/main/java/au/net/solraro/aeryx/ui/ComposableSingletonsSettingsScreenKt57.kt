package au.net.solraro.aeryx.ui

import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Join Group title
internal object ComposableSingletonsSettingsScreenKt57 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // Skipping needs (changed and 3) == 2 and the composer to report skipping. Otherwise
            // the title is emitted again.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The title is a fixed literal. Every argument except the composer is constant.
        Text("Join Group", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
