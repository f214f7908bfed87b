package au.net.solraro.aeryx.ui

import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Create Group title
internal object ComposableSingletonsSettingsScreenKt52 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // This two-argument form tests mask 3 instead of 0x11. Example: changed 2 gives 2 and
            // 3 = 2, so skipping is possible, while 3 gives 3 and never skips.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The title text is fixed, so rendering depends only on the composer. It needs no state or
        // parameters.
        Text("Create Group", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
