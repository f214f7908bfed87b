/*
 * Packs the arguments of one of three no-argument UI actions into one object and forwards them
 * when invoked. Each constructor fixes kind and fills subject and holder with different types.
 * invoke switches on kind, casts the fields back and returns whatever the matching static callback
 * returns. The fields are final, so a built instance runs the same call every time.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.GroupMembership;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class AdminGroupSupplier implements Function0 {
    /**
     * Picks the branch in invoke: 0 resets the module, 1 confirms forgetting a member, and any
     * other value updates a group membership.
     */
    public final int kind;
    public final Object subject;
    /**
     * Holds the view model for kinds 0 and 1 but the picker state for kind 2, so its cast depends
     * on kind.
     */
    public final Object holder;
    public final int index;
    public final MutableState dialogState;

    public AdminGroupSupplier(CoroutineScope coroutineScope, AeryxViewModel aeryxViewModel, int index, MutableState mutableState) {
        this.kind = 0;
        this.subject = coroutineScope;
        this.holder = aeryxViewModel;
        this.index = index;
        this.dialogState = mutableState;
    }

    /**
     * Takes the same parameter types as the first constructor in another order. Only that order
     * picks kind 1 instead of kind 0, so swapping arguments at a call site silently changes the
     * action.
     */
    public AdminGroupSupplier(AeryxViewModel aeryxViewModel, int index, CoroutineScope coroutineScope, MutableState mutableState) {
        this.kind = 1;
        this.holder = aeryxViewModel;
        this.index = index;
        this.subject = coroutineScope;
        this.dialogState = mutableState;
    }

    public AdminGroupSupplier(int index, GroupMembership groupMembership, MutableState mutableState, MutableState pickerState) {
        this.kind = 2;
        this.index = index;
        this.subject = groupMembership;
        this.dialogState = mutableState;
        this.holder = pickerState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                CoroutineScope coroutineScope = (CoroutineScope) this.subject;
                return AdminScreenCallbacks.factoryReset((AeryxViewModel) this.holder, this.index, coroutineScope, this.dialogState);
            case 1:
                AeryxViewModel aeryxViewModel = (AeryxViewModel) this.holder;
                CoroutineScope membersScope = (CoroutineScope) this.subject;
                MutableState mutableState = this.dialogState;
                return GroupMembersScreenCallbacks.confirmForget(aeryxViewModel, this.index, membersScope, mutableState);
            default:
                GroupMembership groupMembership = (GroupMembership) this.subject;
                MutableState pickerState = (MutableState) this.holder;
                return GroupPickerRowCallbacks.updateGroupMembership(this.index, groupMembership, this.dialogState, pickerState);
        }
    }
}
