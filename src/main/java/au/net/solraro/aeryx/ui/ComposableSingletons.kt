package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas of the settings screen, created once and shared between compositions.
object ComposableSingletonsSettingsScreen {
    /**
     * Each entry is built once when this object is first touched and is reused for every later
     * composition. The first argument is the group key, which must stay the same between runs so
     * that saved composition state lines up. The false flag marks the lambda as untracked, so it
     * is never swapped for a new body and never triggers recomposition itself. A Function3 entry
     * takes a receiver argument (typed Any? here) plus the Composer and the changed-flags Int.
     */
    internal val lambda_1: @Composable ColumnScope.() -> Unit = { HelpSheetContent.invoke(this) }
    internal val lambda_2: @Composable RowScope.() -> Unit = { OpenHelpLabel.INSTANCE.invoke(this) }
    internal val lambda_3: @Composable RowScope.() -> Unit = { OpenAdminLabel.INSTANCE.invoke(this) }
    /**
     * A Function2 entry has no receiver argument and takes only the Composer and the changed-flags
     * Int. It cannot be passed where a Function3 slot is expected, and a Function3 entry cannot be
     * passed where a Function2 slot is expected.
     */
    internal val lambda_4: @Composable () -> Unit = { Text("Screen orientation") }
    internal val lambda_5: @Composable () -> Unit = { Text("Portrait") }
    internal val lambda_6: @Composable () -> Unit = LandscapeLeftLabel.content
    internal val lambda_7: @Composable () -> Unit = { LandscapeRightLabel() }
    internal val lambda_8: @Composable () -> Unit = { NavigateByHeading() }
    internal val lambda_9: @Composable () -> Unit = { FollowNoneLabel() }
    internal val lambda_10: @Composable () -> Unit = { TrackOnMapLabel.INSTANCE.invoke() }
    internal val lambda_11: @Composable () -> Unit = { NavigateToThemLabel.INSTANCE.invoke() }
    internal val lambda_12: @Composable RowScope.() -> Unit = { Text("Check for Updates") }
    internal val lambda_13: @Composable RowScope.() -> Unit = ShareGroupLabel.content
    internal val lambda_14: @Composable RowScope.() -> Unit = LeaveGroupLabel.content
    internal val lambda_15: @Composable RowScope.() -> Unit = { CreateGroupButtonLabel() }
    internal val lambda_16: @Composable RowScope.() -> Unit = { JoinGroupButtonLabel() }
    internal val lambda_17: @Composable RowScope.() -> Unit = { LeaveGroupConfirmLabel() }
    internal val lambda_18: @Composable RowScope.() -> Unit = { LeaveGroupCancelLabel.invoke(this) }
    /**
     * The types change from entry to entry. Check the Function2 or Function3 type before moving a
     * field into another slot.
     */
    internal val lambda_19: @Composable () -> Unit = { LeaveGroupText.INSTANCE.invoke() }
    internal val lambda_20: @Composable RowScope.() -> Unit = { ForgetConfirmLabel.INSTANCE.invoke(this) }
    internal val lambda_21: @Composable RowScope.() -> Unit = { ForgetCancelLabel.INSTANCE.invoke(this) }
    internal val lambda_22: @Composable () -> Unit = { ForgetModuleText.INSTANCE.invoke() }
    internal val lambda_23: @Composable RowScope.() -> Unit = { ForgetMemberLabel.INSTANCE.invoke(this) }
    internal val lambda_24: @Composable RowScope.() -> Unit = { AdoptConfirmLabel.INSTANCE.invoke(this) }
    internal val lambda_25: @Composable RowScope.() -> Unit = { AdoptCancelLabel.INSTANCE.invoke(this) }
    internal val lambda_26: @Composable () -> Unit = { ModuleNameLabel.INSTANCE.invoke() }
    internal val lambda_27: @Composable RowScope.() -> Unit = { ModuleNameSaveLabel.INSTANCE.invoke(this) }
    internal val lambda_28: @Composable RowScope.() -> Unit = { SettingsScreenLambda21.INSTANCE.invoke(this) }
    internal val lambda_29: @Composable RowScope.() -> Unit = { RenameModuleCancelLabel.INSTANCE.invoke(this) }
    internal val lambda_30: @Composable () -> Unit = { ModuleRowNameLabel.INSTANCE.invoke() }
    internal val lambda_31: @Composable () -> Unit = { SettingsScreenLambda25.INSTANCE.invoke() }
    internal val lambda_32: @Composable () -> Unit = { SettingsScreenLambda26.INSTANCE.invoke() }
    internal val lambda_33: @Composable () -> Unit = { SettingsScreenLambda27.INSTANCE.invoke() }
    internal val lambda_34: @Composable RowScope.() -> Unit = { FactoryResetConfirmLabel.INSTANCE.invoke(this) }
    internal val lambda_35: @Composable RowScope.() -> Unit = { SettingsScreenLambda29.INSTANCE.invoke(this) }
    internal val lambda_36: @Composable () -> Unit = { Text("Group name") }
    internal val lambda_37: @Composable RowScope.() -> Unit = { Text("Save") }
    internal val lambda_38: @Composable () -> Unit = { Text("Rename Module") }
    internal val lambda_39: @Composable RowScope.() -> Unit = { Text("Change PIN\u2026") }
    internal val lambda_40: @Composable RowScope.() -> Unit = { Text("Name\u2026") }
    internal val lambda_41: @Composable RowScope.() -> Unit = { Text("Rename\u2026") }
    internal val lambda_42: @Composable () -> Unit = { Text("Module Name") }
    internal val lambda_43: @Composable RowScope.() -> Unit = { Text("Factory Reset\u2026") }
    internal val lambda_44: @Composable () -> Unit = { Text("The module goes back to its factory settings, and its name and icon on this phone are cleared.") }
    internal val lambda_45: @Composable RowScope.() -> Unit = { Text("Move") }
    internal val lambda_46: @Composable RowScope.() -> Unit = { Text("Unlock Bonus Icons") }
    internal val lambda_47: @Composable RowScope.() -> Unit = { Text("Adopt\u2026") }
    internal val lambda_48: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val lambda_49: @Composable RowScope.() -> Unit = { Text("Remove") }
    internal val lambda_50: @Composable RowScope.() -> Unit = { Text("Download") }
    internal val lambda_51: @Composable RowScope.() -> Unit = { Text("Load") }
    internal val lambda_52: @Composable RowScope.() -> Unit = { Text("Update") }
    internal val lambda_53: @Composable RowScope.() -> Unit = RetryDownloadLabel.content
    internal val lambda_54: @Composable RowScope.() -> Unit = CreateGroupConfirmLabel.content
    internal val lambda_55: @Composable RowScope.() -> Unit = CreateGroupCancelLabel.content
    internal val lambda_56: @Composable () -> Unit = CreateGroupTitle.content
    internal val lambda_57: @Composable () -> Unit = CreateGroupNameLabel.content
    internal val lambda_58: @Composable RowScope.() -> Unit = JoinGroupConfirmLabel.content
    internal val lambda_59: @Composable RowScope.() -> Unit = JoinGroupCancelLabel.content
    internal val lambda_60: @Composable () -> Unit = JoinGroupTitle.content
    internal val lambda_61: @Composable () -> Unit = JoinCodeLabel.content
    internal val lambda_62: @Composable () -> Unit = ScanQrCodeIcon.content
    internal val lambda_63: @Composable RowScope.() -> Unit = ShareJoinCodeLabel.content
    internal val lambda_64: @Composable RowScope.() -> Unit = ShareJoinCodeDoneLabel.content
    internal val lambda_65: @Composable RowScope.() -> Unit = PinUnlockLabel.content
    internal val lambda_66: @Composable RowScope.() -> Unit = PinCancelLabel.content
    internal val lambda_67: @Composable () -> Unit = { AdminPinTitle() }
    internal val lambda_68: @Composable () -> Unit = { AdminPinHint() }
    internal val lambda_69: @Composable RowScope.() -> Unit = { ChangePinConfirmLabel() }
    internal val lambda_70: @Composable RowScope.() -> Unit = { ChangePinCancelLabel() }
    internal val lambda_71: @Composable () -> Unit = { ChangePinTitle() }
    internal val lambda_72: @Composable () -> Unit = { CurrentPinLabel() }
    internal val lambda_73: @Composable () -> Unit = { NewPinLabel() }
    /**
     * Every key in this object is different. Giving a new entry a key that is already used makes
     * two lambdas share one group, and their remembered state can then be mixed up.
     */
    internal val lambda_74: @Composable () -> Unit = { ConfirmNewPinLabel() }
}
