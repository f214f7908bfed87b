/*
 * Holds a list index, view model, scope, a follow-up callback and dialog state for one of two
 * no-argument actions: confirming a conversation clear or clearing a module icon. The two
 * constructors take the same types in different orders, and that order alone sets kind. invoke
 * passes every field to the selected callback unchanged.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class ConversationDetailSupplier implements Function0 {
    public final int kind;
    public final CoroutineScope scope;
    public final Function0 callback;
    public final AeryxViewModel viewModel;
    public final int index;
    public final MutableState dialogState;

    public ConversationDetailSupplier(int index, AeryxViewModel aeryxViewModel, CoroutineScope coroutineScope, Function0 function0, MutableState mutableState) {
        this.kind = 0;
        this.index = index;
        this.viewModel = aeryxViewModel;
        this.scope = coroutineScope;
        this.callback = function0;
        this.dialogState = mutableState;
    }

    /**
     * Putting the scope first instead of the index selects kind 1, the icon-clear action.
     */
    public ConversationDetailSupplier(CoroutineScope coroutineScope, Function0 function0, AeryxViewModel aeryxViewModel, int index, MutableState mutableState) {
        this.kind = 1;
        this.scope = coroutineScope;
        this.callback = function0;
        this.viewModel = aeryxViewModel;
        this.index = index;
        this.dialogState = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Function0 function0 = this.callback;
                MutableState mutableState = this.dialogState;
                return ConversationDetailScreenCallbacks.confirmClearConversation(this.index, this.viewModel, this.scope, function0, mutableState);
            default:
                // For this branch the stored index is a module index instead of a conversation
                // index.
                int moduleIndex = this.index;
                MutableState iconDialogState = this.dialogState;
                return IconPickerRowCallbacks.clearModuleIcon(moduleIndex, this.viewModel, this.scope, this.callback, iconDialogState);
        }
    }
}
