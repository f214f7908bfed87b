package au.net.solraro.aeryx.ui

import layout.RowScope
import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Share button label
internal object ComposableSingletonsSettingsScreenKt5 : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            // The cast is reached only when bit 4 of changed is set and bit 0 is clear. Example:
            // changed 17 gives 17, so nothing is skipped.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The same "Share" text also appears in another singleton. Edit both if the wording should
        // stay consistent between the two share buttons.
        Text("Share", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
