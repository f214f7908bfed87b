package au.net.solraro.aeryx.ui

import graphics.Colors
import graphics.SolidColor
import icons.SettingsIcons
import material.Icon
import path.PathBuilder
import runtime.Composer
import runtime.ComposerImpl
import vector.ImageVectorBuilder
import vector.ImageVectorDefaults

// QR code scanner icon, built on first use and cached
internal object ComposableSingletonsSettingsScreenKt59 : Function2<Composer?, Int, Unit> {
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        // Skip recomposition when the inputs are unchanged
        if ((changed and 3) == 2) {
            // The cast is reached only when the low two bits of changed equal 2. A null composer
            // there would throw.
            val composerImpl = composer as ComposerImpl
            if (composerImpl.skipping) {
                composerImpl.skipToGroupEnd()
                return
            }
        }
        // The icon is built once and stored in SettingsIcons.qrCodeScanner. Later calls reuse the
        // cached vector and skip the path work.
        var icon = SettingsIcons.qrCodeScanner
        if (icon == null) {
            // If two callers both find no cached icon, each builds one and the last write wins.
            // The results are identical, so either copy renders the same.
            val builder = ImageVectorBuilder("Filled.QrCodeScanner", false)
            val fillType = ImageVectorDefaults.defaultFillType
            val fill = SolidColor(Colors.black)
            // All subpaths go into one node list with one black fill. Each inner square is drawn
            // before its outer square, which lets the inner square show as a hole.
            val pathBuilder = PathBuilder(1)
            // Example: the inner square covers 6.5 to 9.5 and the outer one covers 5 to 11,
            // leaving a 1.5 unit frame around the 3 by 3 hole.
            pathBuilder.moveTo(9.5f, 6.5f)
            pathBuilder.verticalLineToRelative(3.0f)
            pathBuilder.horizontalLineToRelative(-3.0f)
            pathBuilder.verticalLineToRelative(-3.0f)
            pathBuilder.horizontalLineTo(9.5f)
            pathBuilder.moveTo(11.0f, 5.0f)
            pathBuilder.horizontalLineTo(5.0f)
            pathBuilder.verticalLineToRelative(6.0f)
            pathBuilder.horizontalLineToRelative(6.0f)
            pathBuilder.verticalLineTo(5.0f)
            pathBuilder.lineTo(11.0f, 5.0f)
            pathBuilder.close()
            pathBuilder.moveTo(9.5f, 14.5f)
            pathBuilder.verticalLineToRelative(3.0f)
            pathBuilder.horizontalLineToRelative(-3.0f)
            pathBuilder.verticalLineToRelative(-3.0f)
            pathBuilder.horizontalLineTo(9.5f)
            pathBuilder.moveTo(11.0f, 13.0f)
            pathBuilder.horizontalLineTo(5.0f)
            pathBuilder.verticalLineToRelative(6.0f)
            pathBuilder.horizontalLineToRelative(6.0f)
            pathBuilder.verticalLineTo(13.0f)
            pathBuilder.lineTo(11.0f, 13.0f)
            pathBuilder.close()
            // The top-right block reaches x 13 to 19 using relative moves of -6 and +6 from 19.
            pathBuilder.moveTo(17.5f, 6.5f)
            pathBuilder.verticalLineToRelative(3.0f)
            pathBuilder.horizontalLineToRelative(-3.0f)
            pathBuilder.verticalLineToRelative(-3.0f)
            pathBuilder.horizontalLineTo(17.5f)
            pathBuilder.moveTo(19.0f, 5.0f)
            pathBuilder.horizontalLineToRelative(-6.0f)
            pathBuilder.verticalLineToRelative(6.0f)
            pathBuilder.horizontalLineToRelative(6.0f)
            pathBuilder.verticalLineTo(5.0f)
            pathBuilder.lineTo(19.0f, 5.0f)
            pathBuilder.close()
            // These small squares are each 1.5 units on a side. Example: the first one spans 13 to
            // 14.5 on both axes.
            pathBuilder.moveTo(13.0f, 13.0f)
            pathBuilder.horizontalLineToRelative(1.5f)
            pathBuilder.verticalLineToRelative(1.5f)
            pathBuilder.horizontalLineTo(13.0f)
            pathBuilder.verticalLineTo(13.0f)
            pathBuilder.close()
            pathBuilder.moveTo(14.5f, 14.5f)
            pathBuilder.horizontalLineTo(16.0f)
            pathBuilder.verticalLineTo(16.0f)
            pathBuilder.horizontalLineToRelative(-1.5f)
            pathBuilder.verticalLineTo(14.5f)
            pathBuilder.close()
            pathBuilder.moveTo(16.0f, 13.0f)
            pathBuilder.horizontalLineToRelative(1.5f)
            pathBuilder.verticalLineToRelative(1.5f)
            pathBuilder.horizontalLineTo(16.0f)
            pathBuilder.verticalLineTo(13.0f)
            pathBuilder.close()
            pathBuilder.moveTo(13.0f, 16.0f)
            pathBuilder.horizontalLineToRelative(1.5f)
            pathBuilder.verticalLineToRelative(1.5f)
            pathBuilder.horizontalLineTo(13.0f)
            pathBuilder.verticalLineTo(16.0f)
            pathBuilder.close()
            pathBuilder.moveTo(14.5f, 17.5f)
            pathBuilder.horizontalLineTo(16.0f)
            pathBuilder.verticalLineTo(19.0f)
            pathBuilder.horizontalLineToRelative(-1.5f)
            pathBuilder.verticalLineTo(17.5f)
            pathBuilder.close()
            pathBuilder.moveTo(16.0f, 16.0f)
            pathBuilder.horizontalLineToRelative(1.5f)
            pathBuilder.verticalLineToRelative(1.5f)
            pathBuilder.horizontalLineTo(16.0f)
            pathBuilder.verticalLineTo(16.0f)
            pathBuilder.close()
            pathBuilder.moveTo(17.5f, 14.5f)
            pathBuilder.horizontalLineTo(19.0f)
            pathBuilder.verticalLineTo(16.0f)
            pathBuilder.horizontalLineToRelative(-1.5f)
            pathBuilder.verticalLineTo(14.5f)
            pathBuilder.close()
            pathBuilder.moveTo(17.5f, 17.5f)
            pathBuilder.horizontalLineTo(19.0f)
            pathBuilder.verticalLineTo(19.0f)
            pathBuilder.horizontalLineToRelative(-1.5f)
            pathBuilder.verticalLineTo(17.5f)
            pathBuilder.close()
            // The four corner brackets are each 5 units long and 2 units thick, set between 2 and
            // 22 on both axes.
            pathBuilder.moveTo(22.0f, 7.0f)
            pathBuilder.horizontalLineToRelative(-2.0f)
            pathBuilder.verticalLineTo(4.0f)
            pathBuilder.horizontalLineToRelative(-3.0f)
            pathBuilder.verticalLineTo(2.0f)
            pathBuilder.horizontalLineToRelative(5.0f)
            pathBuilder.verticalLineTo(7.0f)
            pathBuilder.close()
            pathBuilder.moveTo(22.0f, 22.0f)
            pathBuilder.verticalLineToRelative(-5.0f)
            pathBuilder.horizontalLineToRelative(-2.0f)
            pathBuilder.verticalLineToRelative(3.0f)
            pathBuilder.horizontalLineToRelative(-3.0f)
            pathBuilder.verticalLineToRelative(2.0f)
            pathBuilder.horizontalLineTo(22.0f)
            pathBuilder.close()
            pathBuilder.moveTo(2.0f, 22.0f)
            pathBuilder.horizontalLineToRelative(5.0f)
            pathBuilder.verticalLineToRelative(-2.0f)
            pathBuilder.horizontalLineTo(4.0f)
            pathBuilder.verticalLineToRelative(-3.0f)
            pathBuilder.horizontalLineTo(2.0f)
            pathBuilder.verticalLineTo(22.0f)
            pathBuilder.close()
            pathBuilder.moveTo(2.0f, 2.0f)
            pathBuilder.verticalLineToRelative(5.0f)
            pathBuilder.horizontalLineToRelative(2.0f)
            pathBuilder.verticalLineTo(4.0f)
            pathBuilder.horizontalLineToRelative(3.0f)
            pathBuilder.verticalLineTo(2.0f)
            pathBuilder.horizontalLineTo(2.0f)
            pathBuilder.close()
            // Nothing is drawn or cached until this call adds the collected nodes to the builder.
            ImageVectorBuilder.addPath(builder, pathBuilder.nodes, fill)
            icon = builder.build()
            // The cache is written only after a complete build, so a partly built icon is never
            // stored.
            SettingsIcons.qrCodeScanner = icon
        }
        // "Scan QR code" is the icon's content description. The numbers after the composer are
        // fixed values passed through unchanged.
        Icon(icon, "Scan QR code", null, 0L, composer, 48, 12)
    }
}
