package au.net.solraro.aeryx.ui

import layout.RowScope
import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Cancel button label
internal object ComposableSingletonsSettingsScreenKt55 : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            // The cast throws on a null composer, but only along this skip path. The render path
            // passes the composer to Text unchanged.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // This is another independent "Cancel" copy. It must be edited separately from the other
        // cancel labels.
        Text("Cancel", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
