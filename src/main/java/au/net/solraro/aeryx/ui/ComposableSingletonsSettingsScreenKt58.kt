package au.net.solraro.aeryx.ui

import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Join code label
internal object ComposableSingletonsSettingsScreenKt58 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // A mask result other than 2 bypasses the cast entirely and always renders the label.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The label has no parameters, so the output depends only on the composer passed through.
        Text("Join code", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
