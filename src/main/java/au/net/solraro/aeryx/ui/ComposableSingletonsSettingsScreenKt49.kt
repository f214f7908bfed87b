package au.net.solraro.aeryx.ui

import layout.RowScope
import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Retry label for an outlined button
internal object ComposableSingletonsSettingsScreenKt49 : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            // The cast runs only on the skip path and throws if composer is null or not a
            // ComposerImpl. Example: changed 16 gives 16 and 0x11 = 16, so skipping is possible.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // Only the label string differs between these button labels. The other arguments are the
        // same fixed values in each one, so change them in every copy together.
        Text("Retry", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
