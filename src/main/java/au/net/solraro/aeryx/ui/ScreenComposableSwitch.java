/*
 * Serves as one composable lambda for five screen pieces that each need one value and one function
 * plus flags. invoke casts the composer and Integer changed bits, then casts first and second to
 * the types the branch for kind needs. A mismatched pairing fails only when invoke runs.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.FavouritePlace;

import androidx.compose.runtime.Composer;
import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ScreenComposableSwitch implements Function2 {
    public final int kind;
    /**
     * Is a view model, place, String, Function0 or Function2 depending on kind, so it is typed
     * Object.
     */
    public final Object first;
    public final Function second;
    public final int flags;

    public ScreenComposableSwitch(Object first, Function second, int flags, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    /**
     * Fixes kind 3 and stores onCreate in second and onDismiss in first, the reverse of the other
     * dialog branch. invoke casts them back in that order.
     */
    public ScreenComposableSwitch(Function1 onCreate, Function0 onDismiss, int flags) {
        this.kind = 3;
        this.second = onCreate;
        this.first = onDismiss;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        switch (this.kind) {
            case 0:
                AeryxViewModel aeryxViewModel = (AeryxViewModel) this.first;
                return MessagesScreenKt.renderConversationList(aeryxViewModel, (Function1) this.second, this.flags, composer, intValue);
            case 1:
                return SearchScreenKt.favouriteChipItem((FavouritePlace) this.first, (Function0) this.second, this.flags, composer, intValue);
            case 2:
                return SettingsScreenKt.subScreenHeader((String) this.first, (Function0) this.second, this.flags, composer, intValue);
            case 3:
                return SettingsScreenKt.createGroupDialog((Function1) this.second, (Function0) this.first, this.flags, composer, intValue);
            default:
                // For kind 4 and above, first must be a Function2 and second a Function0.
                return SettingsScreenKt.joinGroupDialog((Function2) this.first, (Function0) this.second, this.flags, composer, intValue);
        }
    }
}
