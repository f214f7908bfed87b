/*
 * Serves as a composable lambda that renders one header text, either a search category header for
 * kind 0 or a settings section header for any other kind. The caller supplies the composer and the
 * Integer changed bits.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function2;

public final class SearchSettingsComposable implements Function2 {
    public final int kind;
    public final int flags;
    public final String text;

    public SearchSettingsComposable(String text, int flags, int kind) {
        this.kind = kind;
        this.text = text;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        // Only 0 is tested, so every nonzero kind renders a settings section header.
        switch (this.kind) {
            case 0:
                return SearchScreenKt.categoryHeaderItem(this.text, this.flags, composer, intValue);
            default:
                return SettingsScreenKt.sectionHeader(this.text, this.flags, composer, intValue);
        }
    }
}
