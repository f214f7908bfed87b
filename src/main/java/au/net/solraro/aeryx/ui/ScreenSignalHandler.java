package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.DistressSignal;

import java.util.List;

/**
 * One-argument callback that either handles a distress signal on the map screen or builds the conversation
 * list, depending on which constructor created it.
 */
public final class ScreenSignalHandler implements k8.Function1 {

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
    public final i0.b1_2 state;
    /**
     * Holds a state when kind is 0 and a one-argument function when kind is 1.
     */
    public final Object callback;

    public ScreenSignalHandler(AeryxViewModel viewModel, i0.b1_2 distressState,
            i0.b1_2 showingCloudState) {
        this.kind = 0;
        this.viewModelOrList = viewModel;
        this.state = distressState;
        this.callback = showingCloudState;
    }

    /**
     * The second constructor assigns callback before state, unlike the first; the fields it fills
     * mean something different from the first constructor's.
     */
    public ScreenSignalHandler(List conversations, k8.Function1 onOpen,
            i0.b1_2 confirmState) {
        this.kind = 1;
        this.viewModelOrList = conversations;
        this.callback = onOpen;
        this.state = confirmState;
    }

    @Override
    public final Object invoke(Object argument) {
        // The argument must be a DistressSignal for kind 0 and an s.r_2 otherwise, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0: {
                AeryxViewModel vm = (AeryxViewModel) viewModelOrList;
                i0.b1_2 distressState = state;
                i0.b1_2 showingCloudState = (i0.b1_2) callback;
                return MapScreenKt$MapScreen$17.selectSignal(vm, distressState, showingCloudState,
                        (DistressSignal) argument);
            }
            default: {
                List conversations = (List) viewModelOrList;
                k8.Function1 onOpen = (k8.Function1) callback;
                i0.b1_2 confirmState = state;
                return MessagesScreenKt.buildConversationList(conversations, onOpen, confirmState,
                        (s.r_2) argument);
            }
        }
    }
}
