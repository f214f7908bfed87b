/*
 * Packs a deferred zero-argument call into one class. The constructor stores a selector and two
 * untyped captured values. Later, invoke casts those values to the types the selected branch
 * expects. It then forwards them to a static screen helper, or, for selector 4, to the view model
 * itself, and returns that call's result. The caller must pair each selector with matching value
 * types, because nothing is checked until invoke runs.
 */
package au.net.solraro.aeryx.ui;

import android.content.Context;

import au.net.solraro.aeryx.ble.AeryxBleManager;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * No-argument callback that hands its two captured values to the helper chosen by {@link #kind}.
 */
public final class DeferredActionThunk implements Function0 {

    /**
     * Selects the branch in invoke. Values 0 through 6 each have their own case, and every other
     * value, including negatives, falls to the rename-confirm branch.
     */
    public final int kind;
    /**
     * Typed only as Object, because its real type depends on kind: a Function1 for 0, 1, 2 and 6,
     * a Context for 3, an AeryxBleManager for 4, a MutableState for 5 and a Function0 otherwise.
     */
    public final Object first;
    public final Object second;

    public DeferredActionThunk(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        // A mismatch between kind and the stored values surfaces here as a ClassCastException from
        // the casts inside the chosen case, not at construction.
        switch (kind) {
            case 0: {
                Function1 forward = (Function1) this.first;
                DistanceDot operand = (DistanceDot) this.second;
                return PeerDistanceBarCallbacks.selectDotPeers(forward, operand);
            }
            case 1: {
                Function1 forward = (Function1) this.first;
                ConversationSummary operand = (ConversationSummary) this.second;
                return MessagesScreenKt.openConversation(forward, operand);
            }
            case 2: {
                Function1 forward = (Function1) this.first;
                MutableState name = (MutableState) this.second;
                return CreateGroupDialogCallbacks.submitGroupName(forward, name);
            }
            case 3: {
                Context context = (Context) this.first;
                String message = (String) this.second;
                return ShareJoinCodeDialogCallbacks.shareText(context, message);
            }
            case 4: {
                AeryxBleManager ble = (AeryxBleManager) this.first;
                AeryxViewModel viewModel = (AeryxViewModel) this.second;
                // Here the second value is the receiver and the first is the argument, unlike the
                // other cases, which pass both to a static helper.
                return viewModel.buildCloudSnapshot(ble);
            }
            case 5: {
                MutableState pannedAt = (MutableState) this.first;
                MutableState tracking = (MutableState) this.second;
                return MapScreenKt.updateMapCamera(pannedAt, tracking);
            }
            case 6: {
                Function1 forward = (Function1) this.first;
                String colour = (String) this.second;
                return SettingsScreenKt.colorPickerChanged(forward, colour);
            }
            // Reached for kind 7 and for any value outside 0 to 6, so an out-of-range kind runs
            // the rename-confirm helper and requires first to be a Function0.
            default: {
                Function0 forward = (Function0) this.first;
                MutableState phase = (MutableState) this.second;
                return SettingsScreenKt.renameModuleDialogConfirm(forward, phase);
            }
        }
    }
}
