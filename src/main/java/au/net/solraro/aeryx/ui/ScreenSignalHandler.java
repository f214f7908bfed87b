package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.DistressSignal;

import java.util.List;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback that either handles a distress signal on the map screen or builds the conversation
 * list, depending on which constructor created it.
 */
public final class ScreenSignalHandler implements Function1 {

    /**
     * Fixed by the constructor used: 0 for the map-screen signal form, 1 for the conversation-list
     * form.
     */
    public final int kind;
    /**
     * Holds an AeryxViewModel when kind is 0 and a List when kind is 1; invoke casts according to
     * kind.
     */
    public final Object viewModelOrList;
    public final MutableState state;
    /**
     * Holds a state when kind is 0 and a one-argument function when kind is 1.
     */
    public final Object callback;

    public ScreenSignalHandler(AeryxViewModel viewModel, MutableState showDistress,
            MutableState focusedDistressID) {
        this.kind = 0;
        this.viewModelOrList = viewModel;
        this.state = showDistress;
        this.callback = focusedDistressID;
    }

    /**
     * The second constructor assigns callback before state, unlike the first; the fields it fills
     * mean something different from the first constructor's.
     */
    public ScreenSignalHandler(List conversations, Function1 onOpen,
            MutableState pendingDeleteID) {
        this.kind = 1;
        this.viewModelOrList = conversations;
        this.callback = onOpen;
        this.state = pendingDeleteID;
    }

    @Override
    public final Object invoke(Object argument) {
        // The argument must be a DistressSignal for kind 0 and an LazyListScope otherwise, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0: {
                AeryxViewModel vm = (AeryxViewModel) viewModelOrList;
                MutableState showDistress = state;
                MutableState focusedDistressID = (MutableState) callback;
                return MapScreenCallbacks.selectSignal(vm, showDistress, focusedDistressID,
                        (DistressSignal) argument);
            }
            default: {
                List conversations = (List) viewModelOrList;
                Function1 onOpen = (Function1) callback;
                MutableState pendingDeleteID = state;
                return MessagesScreenKt.buildConversationList(conversations, onOpen, pendingDeleteID,
                        (LazyListScope) argument);
            }
        }
    }
}
