/*
 * Lets many screens share one no-argument callback class for dismissing dialogs, toggling flags
 * and similar actions, each instance wrapping a single MutableState and a selector. invoke
 * switches on kind, passes the same stored state to one static helper and returns whatever that
 * helper returns. The state is the only captured value, so each helper can work only through it.
 * Which part of the UI the state stands for depends on the caller that built the instance and the
 * branch it chose.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that hands its captured state to one of several screen lambdas, selected by
 * {@link #kind}.
 */
public final class DismissDialogHandler implements Function0 {
    /**
     * Fixed at construction. Values 0 to 28 each map to one helper, and every other value,
     * negative or larger, goes to the default branch.
     */
    public final int kind;
    /**
     * The single state, handed unchanged to whichever helper kind selects. No cast is applied, so
     * any MutableState compiles here, and the helper decides what value it must hold.
     */
    public final MutableState context;

    public DismissDialogHandler(int kind, MutableState context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Because the state is never cast, a wrong kind does not throw here; it calls a different
        // helper on the same state.
        switch (kind) {
            case 0:
                return DistressScreenCallbacks.openComposer(context);
            case 1:
                return DistressScreenCallbacks.hideSheet(context);
            case 2:
                return MapScreenCallbacks.hideTripPlanner(context);
            case 3:
                return MapScreenCallbacks.hideSettings(context);
            case 4:
                return MapScreenCallbacks.showDistress(context);
            case 5:
                return ConversationDetailScreenCallbacks.dismissClearConfirm(context);
            case 6:
                return ConversationDetailScreenCallbacks.dismissDeleteMessage(context);
            case 7:
                return ConversationListScreenCallbacks.dismissDeleteConversation(context);
            case 8:
                return ConversationListScreenCallbacks.dismissDeleteAllConfirm(context);
            case 9:
                return SearchScreenCallbacks.clearQuery(context);
            case 10:
                return AdminScreenCallbacks.dismissDialog(context);
            case 11:
                return GroupPickerRowCallbacks.dismissGroupMenu(context);
            case 12:
                return IconPickerRowCallbacks.dismissIconMenu(context);
            case 13:
                return ConnectedModuleScreenCallbacks.dismissMenu(context);
            case 14:
                return GroupMembersScreenCallbacks.onForgetDismissed(context);
            case 15:
                return GroupsScreenCallbacks.dismissPendingLeave(context);
            case 16:
                return MapsAndRoutingScreenCallbacks.dismissFollowMenu(context);
            case 17:
                // Cases 17 to 28 route to top-level screen functions rather than to the callback
                // holder classes used for 0 to 16.
                return DistressScreenKt.hideComposer(context);
            case 18:
                return MapScreenKt.hideSearch(context);
            case 19:
                return MapScreenKt.toggleFollowMode(context);
            case 20:
                return MapScreenKt.showTripPlanner(context);
            case 21:
                return MapScreenKt.openSettings(context);
            case 22:
                return MapScreenKt.mapScreenBody(context);
            case 23:
                return MapScreenKt.openSearch(context);
            case 24:
                return MapScreenKt.onMapStyleReady(context);
            case 25:
                return MapScreenKt.toggleLayers(context);
            case 26:
                return MapScreenKt.onStartNavigation(context);
            case 27:
                return MapScreenKt.closeDetailSheet(context);
            case 28:
                return MapScreenKt.onStopNavigation(context);
            // Covers kind 29 and any unlisted value, so an out-of-range selector ends up calling
            // setSendFlagTrue.
            default:
                return MessagesScreenKt.setSendFlagTrue(context);
        }
    }
}
