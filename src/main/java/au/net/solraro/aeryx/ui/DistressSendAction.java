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
public final class DistressSendAction implements Function0 {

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
     * viewModel comes fifth, yet invoke passes it before the showComposer state.
     */
    public DistressSendAction(Location location, CoroutineScope scope,
            MutableState isSending, MutableState draftMessage,
            AeryxViewModel viewModel, MutableState showComposer) {
        this.kind = 0;
        this.location = location;
        this.callback = scope;
        this.state1 = isSending;
        this.state2 = draftMessage;
        this.state3 = showComposer;
        this.viewModel = viewModel;
    }

    /**
     * The six arguments reuse the kind-0 fields, so location holds a String and viewModel holds a
     * state.
     */
    public DistressSendAction(String currentPin, Function1 onConfirm,
            MutableState oldEntered, MutableState newEntered,
            MutableState confEntered, MutableState error) {
        this.kind = 1;
        this.location = currentPin;
        this.callback = onConfirm;
        this.state1 = oldEntered;
        this.state2 = newEntered;
        this.state3 = confEntered;
        this.viewModel = error;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Location operand = (Location) location;
                CoroutineScope scope = (CoroutineScope) callback;
                AeryxViewModel viewModel = (AeryxViewModel) this.viewModel;
                // The states go out in the order isSending, draftMessage, view model, showComposer,
                // which differs from the field order.
                return DistressScreenCallbacks.sendSos(operand, scope,
                        state1, state2, viewModel, state3);
            }
            default: {
                String currentPin = (String) location;
                Function1 onConfirm = (Function1) callback;
                MutableState error = (MutableState) viewModel;
                return ChangePinDialogCallbacks.validateAndConfirm(currentPin, onConfirm,
                        state1, state2, state3, error);
            }
        }
    }
}
