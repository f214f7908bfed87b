/*
 * Gives many message and settings screen actions one shared zero-argument callback class. Each
 * instance stores a selector and a single MutableState. invoke passes that state to the static
 * helper the selector picks and returns the helper's result. Cases 0 to 5 go to messages screen
 * helpers and cases 6 onward to settings helpers. Nothing is cast, so the only contract between
 * caller and helper is what value the state holds.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that hands its single captured state to the messages or settings helper chosen by
 * {@link #kind}.
 */
public final class SingleStateActionThunk implements Function0 {
    /**
     * Values 0 to 28 have explicit cases; 29 and every value outside that range run
     * settingsScreenActionItem.
     */
    public final int kind;
    /**
     * The only captured value; the same object reaches every helper, so two callbacks built on one
     * state act on the same value.
     */
    public final MutableState state;

    public SingleStateActionThunk(int kind, MutableState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // A wrong kind does not throw; it runs a different helper on the same state, so selector
        // values must stay in step with this case list.
        switch (kind) {
            case 0:
                return MessagesScreenKt.setSendFlagFalse(state);
            case 1:
                return MessagesScreenKt.clearSelectedMessage(state);
            case 2:
                return MessagesScreenKt.clearSelectedConversation(state);
            case 3:
                return MessagesScreenKt.setNewChatFlagTrue(state);
            case 4:
                return MessagesScreenKt.clearSelectedChatFlag(state);
            case 5:
                return MessagesScreenKt.setNewChatFlagFalse(state);
            // From this case on, the helpers are settings screen functions.
            case 6:
                return SettingsScreenKt.settingsScreenBackItem(state);
            case 7:
                return SettingsScreenKt.onSettingsAction(state);
            case 8:
                return SettingsScreenKt.updateSettingsState(state);
            case 9:
                return SettingsScreenKt.groupsScreenSelection(state);
            case 10:
                return SettingsScreenKt.toggleSettingsDetail(state);
            case 11:
                return SettingsScreenKt.groupsItemClick(state);
            case 12:
                return SettingsScreenKt.onGroupsAction(state);
            case 13:
                return SettingsScreenKt.GroupsScreenAction(state);
            case 14:
                return SettingsScreenKt.groupsScreenItem(state);
            case 15:
                return SettingsScreenKt.groupsScreenItem2(state);
            case 16:
                return SettingsScreenKt.onSettingsStateChange(state);
            case 17:
                return SettingsScreenKt.adminScreenSection(state);
            case 18:
                return SettingsScreenKt.settingsScreenSelectItem(state);
            case 19:
                return SettingsScreenKt.adminSectionItem(state);
            case 20:
                return SettingsScreenKt.adminScreenItem(state);
            case 21:
                return SettingsScreenKt.adminToggleItem(state);
            case 22:
                return SettingsScreenKt.adminSwitchItem(state);
            case 23:
                return SettingsScreenKt.adminItemClick(state);
            case 24:
                return SettingsScreenKt.settingsScreenToggle(state);
            case 25:
                return SettingsScreenKt.groupMembersItem(state);
            case 26:
                return SettingsScreenKt.GroupMembersAction(state);
            case 27:
                return SettingsScreenKt.toggleSettingsSection(state);
            case 28:
                return SettingsScreenKt.onSettingsSectionAction(state);
            // Catches kind 29 and any unlisted value.
            default:
                return SettingsScreenKt.settingsScreenActionItem(state);
        }
    }

}
