/*
 * Turns single-value change events into calls on screen helpers. Each instance captures a selector
 * and one MutableState. invoke casts the incoming value to the type the selected branch needs,
 * then passes the state first and the value second. Text-field edits, navigation targets, lists,
 * layout positions, unsigned ids and booleans all go through this one class. A mismatched argument
 * type throws ClassCastException inside invoke, not at construction.
 */
package au.net.solraro.aeryx.ui;

import java.util.List;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.LayoutCoordinates;
import kotlin.UInt;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback that passes a new value, together with the captured state, to the screen helper
 * chosen by {@link #kind}.
 */
public final class ValueChangeHandler implements Function1 {

    /**
     * Kinds 0 to 17 have their own cases; 18 and every other value reach the default branch and
     * expect a Boolean.
     */
    public final int kind;
    /**
     * Passed as the first argument in every branch, before the converted value.
     */
    public final MutableState state;

    public ValueChangeHandler(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object argument) {
        // Argument type depends on kind: String for most, SettingsDestination for 1, List for 10
        // and 12, LayoutCoordinates for 11, UInt for 13 and 15, Boolean for 17 and the default.
        switch (kind) {
            case 0:
                return DistressScreenCallbacks.updateDraft(state, (String) argument);
            case 1:
                return SettingsScreenKt.settingsScreenNavigate(state, (SettingsDestination) argument);
            case 2:
                return ChangePinDialogCallbacks.filterOldPinInput(state, (String) argument);
            case 3:
                return ChangePinDialogCallbacks.filterNewPinInput(state, (String) argument);
            case 4:
                return ChangePinDialogCallbacks.filterConfirmPinInput(state, (String) argument);
            case 5:
                return CreateGroupDialogCallbacks.updateGroupName(state, (String) argument);
            case 6:
                return DirectAdoptDialogCallbacks.onNameChanged(state, (String) argument);
            case 7:
                return JoinGroupDialogCallbacks.updateJoinCode(state, (String) argument);
            case 8:
                return PinDialogCallbacks.appendPinDigit(state, (String) argument);
            case 9:
                return RenameModuleDialogCallbacks.onNameChanged(state, (String) argument);
            case 10:
                // The List is passed without checking its elements, so their type is whatever the
                // caller supplied.
                return MapScreenKt.selectPeers(state, (List) argument);
            case 11:
                return MapScreenKt.updateRouteLine(state, (LayoutCoordinates) argument);
            case 12:
                return MapScreenKt.updatePeerRoutes(state, (List) argument);
            case 13:
                // The UInt arrives boxed and is passed on as the boxed kotlin UInt object, not
                // unwrapped to an int.
                return MapScreenKt.onWaypointSelected(state, (UInt) argument);
            case 14:
                return MessagesScreenKt.updateDraftText(state, (String) argument);
            case 15:
                return MessagesScreenKt.selectConversation(state, (UInt) argument);
            case 16:
                return SearchScreenKt.setQueryText(state, (String) argument);
            case 17:
                // The Boolean is unboxed before the call, so a null argument throws a
                // NullPointerException here.
                return SettingsScreenKt.mapsRoutingToggle(state, ((Boolean) argument).booleanValue());
            default:
                return SettingsScreenKt.connectedModuleScreen(state, ((Boolean) argument).booleanValue());
        }
    }
}
