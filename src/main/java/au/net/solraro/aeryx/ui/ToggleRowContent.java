package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.Composer;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument composable content that forwards its captured label and callbacks, plus the composer and
 * change flags it is invoked with, to one of two settings dialogs chosen by {@link #kind}.
 */
public final class ToggleRowContent implements Function2 {

    /**
     * 0 selects the PIN dialog; any other value selects the change-PIN dialog.
     */
    public final int kind;
    public final String label;
    public final Function1 onChange;
    public final Function0 onAction;
    /**
     * Passed through unchanged to the dialog, after label and callbacks and before the composer.
     */
    public final int index;

    public ToggleRowContent(String label, Function1 onChange, Function0 onAction, int index,
            int kind) {
        this.kind = kind;
        this.label = label;
        this.onChange = onChange;
        this.onAction = onAction;
        this.index = index;
    }

    /**
     * The composer must be an Composer and changed must be an Integer, or the casts throw.
     */
    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                String label = this.label;
                Function1 onChange = this.onChange;
                Function0 onAction = this.onAction;
                int index = this.index;
                Composer composerArgument = (Composer) composer;
                // Unboxing a null changed value throws NullPointerException.
                int changedArgument = ((Integer) changed).intValue();
                return SettingsScreenKt.pinDialog(label, onChange, onAction, index, composerArgument,
                        changedArgument);
            }
            default: {
                String label = this.label;
                Function1 onChange = this.onChange;
                Function0 onAction = this.onAction;
                int index = this.index;
                Composer composerArgument = (Composer) composer;
                int changedArgument = ((Integer) changed).intValue();
                return SettingsScreenKt.changePinDialog(label, onChange, onAction, index,
                        composerArgument, changedArgument);
            }
        }
    }
}
