/*
 * Renders the distress tab and runs its SOS flow. It gathers the signal list, locations and peer
 * names from the view model as Compose state. From these it derives the user's own active signal
 * and a feed sorted newest first, both rebuilt on every recomposition. The composer sheet's
 * visibility, draft text and sending flag are held as MutableState objects so the top-level
 * callback functions can read and change them. Sending trims the draft and calls createDistress in
 * a coroutine. Only once that call returns does it clear the sending flag, close the sheet and
 * empty the draft.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.DistressSignal
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.push.PushTokenHolder
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared by the SOS button, the own-signal card, the feed badges and the Send button, so one
 * change recolours all of them.
 */
private val DistressRed = Color(0xFFFF3B30)

/** Distress tab: own active signal or SOS button, feed of active signals, and the SOS composer sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DistressScreen(
    vm: AeryxViewModel,
    focusedSignalID: String? = null,
    onShowOnMap: (DistressSignal) -> Unit = ModelPropertySelector(6) as (DistressSignal) -> Unit,
) {
    val signals by vm.distressSignals.collectAsState()
    val resolvedLocation by vm.selfLocation.collectAsState()
    val phoneLocation by vm.phoneSensor.location.collectAsState()
    // Prefers the resolved self location over the raw phone sensor. It stays null until either one
    // has a value, and while it is null the Send button is disabled and rows show no distance.
    val distressLocation = resolvedLocation ?: phoneLocation
    val displayNames by vm.peerDisplayNames.collectAsState()
    // With no BLE link selfID is 0u, so only signals whose deviceID is 0 are treated as the user's
    // own.
    val selfID = vm.ble?.phoneDeviceID ?: 0u
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    var isCancelling by remember { mutableStateOf(false) }
    // These three are kept as MutableState objects rather than plain delegated vars because the
    // objects themselves are passed to the callbacks. The read-only delegates under each one are
    // only used for reading during composition.
    val showComposerState = remember { mutableStateOf(false) }
    val showComposer by showComposerState
    val draftMessageState = remember { mutableStateOf("") }
    val draftMessage by draftMessageState
    val isSendingState = remember { mutableStateOf(false) }
    val isSending by isSendingState

    // Our own still-active signal, if any; shown as a card with a cancel button instead of the SOS button.
    val ownActiveSignal = signals.firstOrNull { it.deviceID == selfID && it.status == DistressSignal.Status.ACTIVE }

    // Feed rows: active signals, newest first.
    val visibleSignals = signals
        .filter { it.status == DistressSignal.Status.ACTIVE }
        .sortedByDescending { it.createdAt }

    // Fetch the FCM token once and store it for push delivery.
    LaunchedEffect(Unit) {
        // The listener runs when the task completes. A failed task or a null result leaves
        // PushTokenHolder as it was, and nothing retries until the effect runs again on a fresh
        // entry into composition.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                task.result?.let { PushTokenHolder.set(it) }
            }
        }
    }

    // Scroll to the focused signal; keyed on the list too so it re-runs once the signal has loaded.
    LaunchedEffect(focusedSignalID, visibleSignals) {
        // A null or unknown focusedSignalID gives -1 and no scroll. The index is within
        // visibleSignals, while the LazyColumn also holds the header item and, when the list is
        // non-empty, the "Active signals" title, so the row is two items further on.
        val index = visibleSignals.indexOfFirst { it.id == focusedSignalID }
        // Because the effect is keyed on the list, any change to the feed while a focus ID is
        // still set jumps back to that row, and scrollToItem does so without animation.
        if (index >= 0) listState.scrollToItem(index + 2)
    }

    Column(
        Modifier.fillMaxSize(),
    ) {
        Text("Distress", Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        // weight(1f) gives the list all the height left below the title, so it scrolls inside the
        // tab instead of pushing the sheet logic off screen.
        LazyColumn(
            state = listState,
            modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
        ) {
            // This header item is always present, even with an empty feed, which keeps it at index
            // 0 for the focus scroll.
            item {
                if (ownActiveSignal != null) {
                    OwnSignalCard(ownActiveSignal, isCancelling) {
                        // isCancelling disables the button and shows a spinner while
                        // cancelDistress runs. If cancelDistress throws, the reset is skipped and
                        // the button stays disabled.
                        scope.launch {
                            isCancelling = true
                            vm.cancelDistress(ownActiveSignal.id)
                            isCancelling = false
                        }
                    }
                } else {
                    (MapSettingsDistressComposable(0, 2, DismissDialogHandler(0, showComposerState) as () -> Unit) as @Composable () -> Unit)()
                }
                Text(
                    "Sends your location to everyone on your PAN, regardless of group. Use for a real emergency where you need help from anyone nearby.",
                    Modifier.padding(top = 8.dp, bottom = 16.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (visibleSignals.isNotEmpty()) {
                item(content = ComposableSingletonsDistressScreen.activeHeader)
                // Rows carry no key, so items are matched by position when the feed changes. Each
                // row, the last included, is followed by a 10 dp spacer.
                items(visibleSignals) { sig ->
                    SignalRow(
                        sig,
                        selfID,
                        displayNames,
                        distressLocation?.let { GeoPoint(it.latitude, it.longitude) },
                    ) { onShowOnMap(sig) }
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }

    // The sheet is shown only while showComposerState is true. Its dismiss, Cancel and successful
    // send all set it back to false.
    if (showComposer) {
        ModalBottomSheet(onDismissRequest = DismissDialogHandler(17, showComposerState) as () -> Unit) {
            Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text("Send SOS", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = draftMessage,
                    onValueChange = ValueChangeHandler(0, draftMessageState) as (String) -> Unit,
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletonsDistressScreen.sosMessageLabel,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    minLines = 2,
                    maxLines = 4,
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "This sends your current location and message to every person on your PAN, regardless of group.",
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = DismissDialogHandler(1, showComposerState) as () -> Unit, content = ComposableSingletonsDistressScreen.cancelSosLabel)
                    Spacer(Modifier.width(8.dp))
                    // Disabled while a send is in flight, which stops a second tap from launching
                    // a duplicate signal, and while no location is known.
                    Button(
                        onClick = DistressSendAction(distressLocation, scope, isSendingState, draftMessageState, vm, showComposerState) as () -> Unit,
                        enabled = !isSending && distressLocation != null,
                        colors = ButtonDefaults.buttonColors(containerColor = DistressRed),
                        content = ComposableSingletonsDistressScreen.sendSosLabel,
                    )
                }
            }
        }
    }
}

@Composable
private fun OwnSignalCard(signal: DistressSignal, isCancelling: Boolean, onCancel: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = DistressRed.copy(alpha = 0.12f),
    ) {
        Column(Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(18.dp), tint = DistressRed)
                Spacer(Modifier.width(8.dp))
                Text("Your distress signal is active", color = DistressRed, style = MaterialTheme.typography.titleSmall)
            }
            // A null or empty message adds neither the text nor its spacer, so the card closes up.
            signal.message?.takeIf { it.isNotEmpty() }?.let {
                Spacer(Modifier.height(6.dp))
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(Modifier.height(10.dp))
            Button(
                onClick = onCancel,
                enabled = !isCancelling,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                // The spinner replaces the label for as long as the cancel coroutine runs.
                if (isCancelling) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp) else Text("I'm okay — cancel signal")
            }
        }
    }
}

@Composable
private fun SignalRow(signal: DistressSignal, selfId: UInt, names: Map<UInt, String>, location: GeoPoint?, onTap: () -> Unit) {
    val isOwn = signal.deviceID == selfId
    val name = when {
        isOwn -> "You"
        else -> names[signal.deviceID] ?: String.format("%08X", signal.deviceID.toLong() and 0xFFFFFFFFL)
    }
    // Distance is shown only for other people's signals when a location is known. Under 1000 m it
    // is whole metres, so 850 gives "850 m away". From 1000 m up it is kilometres to one decimal,
    // so 2400 gives "2.4 km away", with the default locale's decimal separator.
    val distance = if (!isOwn && location != null) {
        val meters = location.distanceTo(signal.coordinate)
        if (meters < 1000) "${meters.toInt()} m away" else "%.1f km away".format(meters / 1000)
    } else null
    val secondaryColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)

    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onTap),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = DistressRed)
            Spacer(Modifier.width(6.dp))
            Text(name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            // A corner radius of 50 percent makes a pill. Kind CRASH shows "CRASH" and every other
            // kind shows "SOS".
            Surface(shape = RoundedCornerShape(50), color = DistressRed) {
                Text(
                    text = if (signal.kind == DistressSignal.Kind.CRASH) "CRASH" else "SOS",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        signal.message?.takeIf { it.isNotEmpty() }?.let {
            Spacer(Modifier.height(4.dp))
            Text(it, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(4.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The time label is computed at composition and only changes when the row recomposes,
            // not on a timer.
            Text(relativeDistressAgo(signal.createdAt), color = secondaryColor, style = MaterialTheme.typography.bodySmall)
            distance?.let {
                Spacer(Modifier.width(10.dp))
                Text(it, color = secondaryColor, style = MaterialTheme.typography.bodySmall)
            }
            // The weighted spacer pushes the map hint to the right edge, whether or not a distance
            // is shown.
            Spacer(Modifier.weight(1f))
            Icon(Icons.Filled.LocationOn, contentDescription = null, modifier = Modifier.size(14.dp), tint = secondaryColor)
            Spacer(Modifier.width(4.dp))
            Text("Show on map", color = secondaryColor, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** Full-width red SOS button shown while there is no own active signal. */
@Composable
private fun SosButton(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = ButtonDefaults.buttonColors(containerColor = DistressRed),
    ) {
        Text("SOS")
    }
}

/** Short relative label for how long ago [millis] was. */
private fun relativeDistressAgo(millis: Long): String {
    // Integer division rounds down. A signal created 150 s ago gives "2m ago" and one from 7300 s
    // ago gives "2h ago". A createdAt in the future makes seconds negative and shows "just now".
    val seconds = (System.currentTimeMillis() - millis) / 1000
    return when {
        seconds < 60 -> "just now"
        seconds < 3600 -> "${seconds / 60}m ago"
        else -> "${seconds / 3600}h ago"
    }
}

/** The SOS button with its action, as MapSettingsDistressComposable (kind 2) shows it. */
@Composable
fun restartSosButton(onClick: () -> Unit, flags: Int): Any? {
    SosButton(onClick)
    return Unit
}

/** Closes the SOS composer sheet; the draft is kept. */
fun hideComposer(showComposer: MutableState<Boolean>): Any? {
    showComposer.value = false
    return Unit
}

/** The default "Show on map" action: does nothing with the signal. */
fun ignoreSignal(signal: DistressSignal): Any? = Unit

object DistressScreenCallbacks {
    /** The SOS button's action: opens the composer sheet. */
    @JvmStatic
    fun openComposer(showComposer: MutableState<Boolean>): Any? {
        // The write makes DistressScreen recompose and show the sheet with whatever draft is still
        // held.
        showComposer.value = true
        return Unit
    }

    /** The composer's Cancel: closes the sheet and sends nothing. */
    @JvmStatic
    fun hideSheet(showComposer: MutableState<Boolean>): Any? {
        showComposer.value = false
        return Unit
    }

    /** Sends the SOS with the draft as its message; with no location yet nothing is sent. */
    @JvmStatic
    fun sendSos(
        location: Location?,
        scope: CoroutineScope,
        isSending: MutableState<Boolean>,
        draftMessage: MutableState<String>,
        vm: AeryxViewModel,
        showComposer: MutableState<Boolean>,
    ): Any? {
        // The location is the one captured when the action was built. If it is null the function
        // returns before isSending is set, so the button state does not change.
        val loc = location ?: return Unit
        isSending.value = true
        // A blank draft becomes null through ifEmpty, so "  " sends no message while " help "
        // sends "help".
        val message = draftMessage.value.trim()
        // The coroutine runs in the passed scope. If that scope is cancelled before createDistress
        // returns, none of the resets below run.
        scope.launch {
            vm.createDistress(
                DistressSignal.Kind.MANUAL,
                message.ifEmpty { null },
                GeoPoint(loc.latitude, loc.longitude),
            )
            // These resets only run after createDistress returns; if it throws they are skipped,
            // leaving the Send button disabled.
            isSending.value = false
            // The sheet closes and the draft empties only after a completed send, so the next SOS
            // starts with an empty field.
            showComposer.value = false
            draftMessage.value = ""
        }
        return Unit
    }

    @JvmStatic
    fun updateDraft(draftMessage: MutableState<String>, text: String): Any? {
        // Stores the text exactly as typed. Trimming happens only when the SOS is sent.
        draftMessage.value = text
        return Unit
    }
}
