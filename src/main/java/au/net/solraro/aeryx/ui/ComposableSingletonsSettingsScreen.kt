/*
 * Holds the settings screen's composable slot lambdas as fields of one object, so call sites can
 * pass a stored field instead of writing a new lambda at each use. Each entry takes one of three
 * forms. It can be a lambda that calls Text with a fixed string, or a lambda that calls another
 * composable or invokes an INSTANCE. It can also be a direct copy of another object's content
 * property. The receiver type of each field decides which slots it fits. No entry takes a
 * parameter, and none captures anything beyond its receiver.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Composable lambdas of the settings screen, created once and shared between compositions.
object ComposableSingletonsSettingsScreen {
    /**
     * Each entry is built once when this object is first touched and is reused for every later
     * composition.
     */
    internal val helpSheetContent: @Composable ColumnScope.() -> Unit = { HelpSheetContent.invoke(this) }
    /**
     * Forwards the receiver by passing this explicitly, so the invoked object gets the same
     * RowScope the slot was given.
     */
    internal val openHelpLabel: @Composable RowScope.() -> Unit = { OpenHelpLabel.INSTANCE.invoke(this) }
    internal val openAdminLabel: @Composable RowScope.() -> Unit = { OpenAdminLabel.INSTANCE.invoke(this) }
    /**
     * An entry with no receiver cannot be passed where a RowScope or ColumnScope slot is expected,
     * and an entry with a receiver cannot be passed where a plain slot is expected.
     */
    internal val screenOrientationHeading: @Composable () -> Unit = { Text("Screen orientation") }
    /**
     * Fixed-text entries call Text directly. Changing the string here changes it at every place
     * this field is passed.
     */
    internal val portraitLabel: @Composable () -> Unit = { Text("Portrait") }
    /**
     * Stores the lambda already held in LandscapeLeftLabel.content rather than wrapping a call.
     * That property is read once, while this object initializes, and this field keeps the value
     * read at that moment.
     */
    internal val landscapeLeftLabel: @Composable () -> Unit = LandscapeLeftLabel.content
    /**
     * By contrast, this entry builds its own lambda, and it calls LandscapeRightLabel each time it
     * is invoked.
     */
    internal val landscapeRightLabel: @Composable () -> Unit = { LandscapeRightLabel() }
    internal val navigateByHeading: @Composable () -> Unit = { NavigateByHeading() }
    internal val followNoneLabel: @Composable () -> Unit = { FollowNoneLabel() }
    /**
     * Invoked with no argument, matching the receiver-less slot type of this field.
     */
    internal val trackOnMapLabel: @Composable () -> Unit = { TrackOnMapLabel.INSTANCE.invoke() }
    internal val navigateToThemLabel: @Composable () -> Unit = { NavigateToThemLabel.INSTANCE.invoke() }
    /**
     * Text does not use the RowScope receiver. The receiver is there only so the field fits a
     * row-scoped slot, such as a Material3 Button's content.
     */
    internal val checkForUpdatesLabel: @Composable RowScope.() -> Unit = { Text("Check for Updates") }
    /**
     * This assignment compiles only because ShareGroupLabel.content already has a RowScope
     * receiver type.
     */
    internal val shareGroupLabel: @Composable RowScope.() -> Unit = ShareGroupLabel.content
    internal val leaveGroupLabel: @Composable RowScope.() -> Unit = LeaveGroupLabel.content
    internal val createGroupButtonLabel: @Composable RowScope.() -> Unit = { CreateGroupButtonLabel() }
    internal val joinGroupButtonLabel: @Composable RowScope.() -> Unit = { JoinGroupButtonLabel() }
    internal val leaveGroupConfirmLabel: @Composable RowScope.() -> Unit = { LeaveGroupConfirmLabel() }
    /**
     * Unlike its neighbours, this calls invoke on LeaveGroupCancelLabel itself rather than on an
     * INSTANCE member, while still passing the receiver.
     */
    internal val leaveGroupCancelLabel: @Composable RowScope.() -> Unit = { LeaveGroupCancelLabel.invoke(this) }
    internal val leaveGroupText: @Composable () -> Unit = { LeaveGroupText.INSTANCE.invoke() }
    internal val forgetConfirmLabel: @Composable RowScope.() -> Unit = { ForgetConfirmLabel.INSTANCE.invoke(this) }
    internal val forgetCancelLabel: @Composable RowScope.() -> Unit = { ForgetCancelLabel.INSTANCE.invoke(this) }
    internal val forgetModuleText: @Composable () -> Unit = { ForgetModuleText.INSTANCE.invoke() }
    internal val forgetMemberLabel: @Composable RowScope.() -> Unit = { ForgetMemberLabel.INSTANCE.invoke(this) }
    internal val adoptConfirmLabel: @Composable RowScope.() -> Unit = { AdoptConfirmLabel.INSTANCE.invoke(this) }
    internal val adoptCancelLabel: @Composable RowScope.() -> Unit = { AdoptCancelLabel.INSTANCE.invoke(this) }
    /**
     * Name and title entries have no receiver because they are meant for plain slots such as a
     * text field label.
     */
    internal val moduleNameLabel: @Composable () -> Unit = { ModuleNameLabel.INSTANCE.invoke() }
    internal val moduleNameSaveLabel: @Composable RowScope.() -> Unit = { ModuleNameSaveLabel.INSTANCE.invoke(this) }
    internal val renameModuleCloseLabel: @Composable RowScope.() -> Unit = { RenameModuleCloseLabel.INSTANCE.invoke(this) }
    internal val renameModuleCancelLabel: @Composable RowScope.() -> Unit = { RenameModuleCancelLabel.INSTANCE.invoke(this) }
    internal val moduleRowNameLabel: @Composable () -> Unit = { ModuleRowNameLabel.INSTANCE.invoke() }
    internal val groupPickerLabel: @Composable () -> Unit = { GroupPickerLabel.INSTANCE.invoke() }
    internal val iconPickerLabel: @Composable () -> Unit = { IconPickerLabel.INSTANCE.invoke() }
    internal val defaultIconLabel: @Composable () -> Unit = { DefaultIconLabel.INSTANCE.invoke() }
    internal val factoryResetConfirmLabel: @Composable RowScope.() -> Unit = { FactoryResetConfirmLabel.INSTANCE.invoke(this) }
    internal val factoryResetCancelLabel: @Composable RowScope.() -> Unit = { FactoryResetCancelLabel.INSTANCE.invoke(this) }
    internal val groupNameLabel: @Composable () -> Unit = { Text("Group name") }
    internal val groupNameSaveLabel: @Composable RowScope.() -> Unit = { Text("Save") }
    internal val renameModuleTitle: @Composable () -> Unit = { Text("Rename Module") }
    internal val changePinButtonLabel: @Composable RowScope.() -> Unit = { Text("Change PIN\u2026") }
    internal val nameModuleButtonLabel: @Composable RowScope.() -> Unit = { Text("Name\u2026") }
    internal val renameModuleButtonLabel: @Composable RowScope.() -> Unit = { Text("Rename\u2026") }
    internal val moduleNameTitle: @Composable () -> Unit = { Text("Module Name") }
    internal val factoryResetButtonLabel: @Composable RowScope.() -> Unit = { Text("Factory Reset\u2026") }
    /**
     * Dialog body text goes in a plain slot, so this entry has no receiver.
     */
    internal val factoryResetText: @Composable () -> Unit = { Text("The module goes back to its factory settings, and its name and icon on this phone are cleared.") }
    internal val moveToGroupLabel: @Composable RowScope.() -> Unit = { Text("Move") }
    internal val unlockBonusIconsLabel: @Composable RowScope.() -> Unit = { Text("Unlock Bonus Icons") }
    internal val adoptButtonLabel: @Composable RowScope.() -> Unit = { Text("Adopt\u2026") }
    internal val moduleNameCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
    internal val removeRegionLabel: @Composable RowScope.() -> Unit = { Text("Remove") }
    internal val downloadRegionLabel: @Composable RowScope.() -> Unit = { Text("Download") }
    internal val loadRegionLabel: @Composable RowScope.() -> Unit = { Text("Load") }
    internal val updateRegionLabel: @Composable RowScope.() -> Unit = { Text("Update") }
    /**
     * Entries from here through the PIN labels copy each object's content lambda directly. Those
     * properties are therefore all read while this object initializes, not when the entries run.
     */
    internal val retryDownloadLabel: @Composable RowScope.() -> Unit = RetryDownloadLabel.content
    internal val createGroupConfirmLabel: @Composable RowScope.() -> Unit = CreateGroupConfirmLabel.content
    internal val createGroupCancelLabel: @Composable RowScope.() -> Unit = CreateGroupCancelLabel.content
    internal val createGroupTitle: @Composable () -> Unit = CreateGroupTitle.content
    internal val createGroupNameLabel: @Composable () -> Unit = CreateGroupNameLabel.content
    internal val joinGroupConfirmLabel: @Composable RowScope.() -> Unit = JoinGroupConfirmLabel.content
    internal val joinGroupCancelLabel: @Composable RowScope.() -> Unit = JoinGroupCancelLabel.content
    internal val joinGroupTitle: @Composable () -> Unit = JoinGroupTitle.content
    internal val joinCodeLabel: @Composable () -> Unit = JoinCodeLabel.content
    /**
     * An icon slot takes no receiver, so this entry has none even though it draws no text.
     */
    internal val scanQrCodeIcon: @Composable () -> Unit = ScanQrCodeIcon.content
    internal val shareJoinCodeLabel: @Composable RowScope.() -> Unit = ShareJoinCodeLabel.content
    internal val shareJoinCodeDoneLabel: @Composable RowScope.() -> Unit = ShareJoinCodeDoneLabel.content
    /**
     * Like the other copied entries, this works only if PinUnlockLabel.content is a RowScope
     * lambda.
     */
    internal val pinUnlockLabel: @Composable RowScope.() -> Unit = PinUnlockLabel.content
    internal val pinCancelLabel: @Composable RowScope.() -> Unit = PinCancelLabel.content
    /**
     * The remaining entries wrap direct composable calls again. Each call is made when the entry
     * runs, not when this object initializes.
     */
    internal val adminPinTitle: @Composable () -> Unit = { AdminPinTitle() }
    internal val adminPinHint: @Composable () -> Unit = { AdminPinHint() }
    /**
     * Confirm and cancel labels carry a RowScope receiver so they fit button content slots, while
     * the PIN title and field labels below stay receiver-less.
     */
    internal val changePinConfirmLabel: @Composable RowScope.() -> Unit = { ChangePinConfirmLabel() }
    internal val changePinCancelLabel: @Composable RowScope.() -> Unit = { ChangePinCancelLabel() }
    internal val changePinTitle: @Composable () -> Unit = { ChangePinTitle() }
    internal val currentPinLabel: @Composable () -> Unit = { CurrentPinLabel() }
    internal val newPinLabel: @Composable () -> Unit = { NewPinLabel() }
    internal val confirmNewPinLabel: @Composable () -> Unit = { ConfirmNewPinLabel() }
}
