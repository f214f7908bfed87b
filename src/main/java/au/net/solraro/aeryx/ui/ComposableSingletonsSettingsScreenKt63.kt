package au.net.solraro.aeryx.ui

import layout.RowScope
import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Cancel button label
internal object ComposableSingletonsSettingsScreenKt63 : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            // Skipping needs both the mask test and the composer to report skipping. Example:
            // changed 17 never skips.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // This is a separate "Cancel" copy. Changing it leaves the other cancel labels as they
        // are.
        Text("Cancel", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
