package au.net.solraro.aeryx.ui;

import android.location.Location;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * No-argument action that runs either the distress screen's location action or the change-PIN dialog's
 * confirm action, depending on which constructor created it.
 */
public final class DistressLoadAction implements Function0 {

    /**
     * 0 from the Location constructor, 1 from the String constructor; each field's type depends on
     * this.
     */
    public final int kind;
    public final Object location;
    public final Object callback;
    public final MutableState state1;
    public final MutableState state2;
    public final MutableState state3;
    /**
     * Holds the AeryxViewModel for kind 0 but the fourth state for kind 1.
     */
    public final Object viewModel;

    /**
     * viewModel comes fifth, yet invoke passes it before the backoff state.
     */
    public DistressLoadAction(Location location, CoroutineScope scope,
            MutableState loading, MutableState canceling,
            AeryxViewModel viewModel, MutableState backoff) {
        this.kind = 0;
        this.location = location;
        this.callback = scope;
        this.state1 = loading;
        this.state2 = canceling;
        this.state3 = backoff;
        this.viewModel = viewModel;
    }

    /**
     * The six arguments reuse the kind-0 fields, so location holds a String and viewModel holds a
     * state.
     */
    public DistressLoadAction(String helperName, Function1 onLoad,
            MutableState captureBackoff, MutableState captureBusy,
            MutableState captureFailure, MutableState captureCooldown) {
        this.kind = 1;
        this.location = helperName;
        this.callback = onLoad;
        this.state1 = captureBackoff;
        this.state2 = captureBusy;
        this.state3 = captureFailure;
        this.viewModel = captureCooldown;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Location operand = (Location) location;
                CoroutineScope scope = (CoroutineScope) callback;
                AeryxViewModel viewModel = (AeryxViewModel) this.viewModel;
                // The states go out in the order loading, canceling, view model, backoff, which
                // differs from the field order.
                return DistressScreenCallbacks.sendSos(operand, scope,
                        state1, state2, viewModel, state3);
            }
            default: {
                String helperName = (String) location;
                Function1 onLoad = (Function1) callback;
                MutableState captureCooldown = (MutableState) viewModel;
                return ChangePinDialogCallbacks.validateAndConfirm(helperName, onLoad,
                        state1, state2, state3, captureCooldown);
            }
        }
    }
}
