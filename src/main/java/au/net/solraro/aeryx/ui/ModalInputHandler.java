/*
 * Defers a composable call. The constructors capture three untyped values plus an index. invoke is
 * called with a Composer and a boxed int of change flags; it unboxes the flags and forwards them,
 * with the captured values, to the composable chosen by kind. In each branch the index goes in the
 * slot just before the composer. The meaning of first, second and third changes per kind, and the
 * casts in invoke assume the caller paired them correctly.
 */
package au.net.solraro.aeryx.ui;

import android.location.Location;

import androidx.compose.runtime.Composer;
import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument composable content that forwards its captured values, plus the composer and change flags it
 * is invoked with, to the composable chosen by {@link #kind}.
 */
public final class ModalInputHandler implements Function2 {

    /**
     * The first constructor fixes this at 3, while the second takes it from the caller. Every
     * value other than 0 to 2 selects the share-join-code branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Passed unchanged to the composable after the three captured values; invoke does not read it
     * otherwise.
     */
    public final int index;

    /**
     * Stores memberName in third and onSave in second, swapping their slots relative to parameter
     * order. The default branch reads them back the same way, treating third as the join code and
     * second as the dismiss callback.
     */
    public ModalInputHandler(String code, String memberName, Function0 onSave, int index) {
        this.kind = 3;
        this.first = code;
        this.third = memberName;
        this.second = onSave;
        this.index = index;
    }

    /**
     * callback is typed as the base kotlin Function so the same constructor can hold a Function0
     * for kind 0 or a Function1 for kinds 1 and 2. invoke casts it to whichever one the kind
     * needs.
     */
    public ModalInputHandler(Object triggerPoint, Object centre,
            Function callback, int index, int kind) {
        this.kind = kind;
        this.first = triggerPoint;
        this.second = centre;
        this.third = callback;
        this.index = index;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                ConversationSummary conversation = (ConversationSummary) first;
                Function0 onEdit = (Function0) second;
                Function0 onDelete = (Function0) third;
                Composer composerArgument = (Composer) composer;
                // The change flags arrive boxed as an Integer, so a null or non-Integer value
                // throws here.
                int changedArgument = ((Integer) changed).intValue();
                return MessagesScreenKt.renderConversationRow(conversation, onEdit, onDelete,
                        index, composerArgument, changedArgument);
            }
            case 1: {
                AeryxViewModel viewModel = (AeryxViewModel) first;
                Location location = (Location) second;
                Function1 onSearchResult = (Function1) third;
                Composer composerArgument = (Composer) composer;
                int changedArgument = ((Integer) changed).intValue();
                return SearchScreenKt.showSearchScreen(viewModel, location, onSearchResult, index,
                        composerArgument, changedArgument);
            }
            case 2: {
                String selectedId = (String) first;
                String preview = (String) second;
                Function1 onSelectColor = (Function1) third;
                Composer composerArgument = (Composer) composer;
                int changedArgument = ((Integer) changed).intValue();
                return SettingsScreenKt.colorPickerRowShow(selectedId, preview, onSelectColor, index,
                        composerArgument, changedArgument);
            }
            default: {
                String groupName = (String) first;
                String joinCode = (String) third;
                // Reads second here, matching where the four-argument constructor stored onSave.
                Function0 onDismiss = (Function0) second;
                Composer composerArgument = (Composer) composer;
                int changedArgument = ((Integer) changed).intValue();
                return SettingsScreenKt.showShareJoinCode(groupName, joinCode, onDismiss, index,
                        composerArgument, changedArgument);
            }
        }
    }
}
