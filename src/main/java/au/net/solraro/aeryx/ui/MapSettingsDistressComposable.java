/*
 * Serves as a composable lambda for one of three screens. It stores one target and the flags, then
 * on invoke casts the composer and the Integer changed bits and forwards them.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MapSettingsDistressComposable implements Function2 {
    public final int kind;
    /**
     * Must be a view model for kinds 0 and 1 and a Function0 for any other kind, because invoke
     * casts it by kind.
     */
    public final Object target;
    public final int flags;

    public MapSettingsDistressComposable(int flags, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        switch (this.kind) {
            case 0:
                return MapScreenKt.mapScreenBody((AeryxViewModel) this.target, this.flags, composer, intValue);
            case 1:
                return SettingsScreenKt.AdminScreenWithFlags((AeryxViewModel) this.target, this.flags, composer, intValue);
            default:
                return DistressScreenKt.restartSosButton((Function0) this.target, this.flags, composer, intValue);
        }
    }
}
