package au.net.solraro.aeryx.ui

import layout.RowScope
import material.Text
import runtime.Composer
import runtime.ComposerImpl

// Join button label
internal object ComposableSingletonsSettingsScreenKt54 : Function3<RowScope, Composer?, Int, Unit> {
    override fun invoke(
        scope: RowScope,
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 0x11) == 16) {
            // Skipping is attempted only when (changed and 0x11) equals 16. In that case the
            // composer decides, and an early return leaves the previous output in place.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The RowScope parameter is accepted but unused. Only the literal "Join" and the composer
        // reach Text.
        Text("Join", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 6, 0, 131070)
    }
}
