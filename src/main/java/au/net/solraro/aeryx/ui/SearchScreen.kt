package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.routing.GeocodingResult
import au.net.solraro.aeryx.routing.GeocodingResult.EntryType
import au.net.solraro.aeryx.routing.RegionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Offline search over the loaded regions. While the query is empty it shows the favourites, the
 * recent destinations and the places of each nearby kind around [near]; while typing, the matching
 * places with their distance. A picked result or favourite goes to [onSelect].
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SearchScreen(vm: AeryxViewModel, near: Location?, onSelect: (GeocodingResult) -> Unit) {
    // These use plain remember, so the query and every list reset when the screen leaves
    // composition.
    val query = remember { mutableStateOf("") }
    val results = remember { mutableStateOf(emptyList<GeocodingResult>()) }
    val fuel = remember { mutableStateOf(emptyList<GeocodingResult>()) }
    val food = remember { mutableStateOf(emptyList<GeocodingResult>()) }
    val accommodation = remember { mutableStateOf(emptyList<GeocodingResult>()) }
    // The stored favourites and recents, held in MutableStates as the list builder (SearchContentFunction) takes them.
    val favourites = remember { mutableStateOf(emptyList<FavouritePlace>()) }
    val recents = remember { mutableStateOf(emptyList<FavouritePlace>()) }
    // Keyed on vm, so collection restarts only for a new view model and stops when the screen
    // leaves.
    LaunchedEffect(vm) { vm.settings.favourites.collect { favourites.value = it } }
    LaunchedEffect(vm) { vm.settings.recents.collect { recents.value = it } }
    // Until the setting emits, every kind counts as enabled, so no result is filtered out early.
    val kinds by vm.settings.searchEnabledKinds.collectAsState(EntryType.entries.toSet())
    // Search answers only from regions loaded into memory (Ready).
    val loaded = vm.regionStates.collectAsState().value.values.any { it == RegionState.Ready }
    val scope = rememberCoroutineScope()
    val selfPt = near?.let { GeoPoint(it.latitude, it.longitude) }

    // The loaded key reruns the query once a region becomes Ready. A new query cancels the running
    // search, so an older answer never overwrites a newer one.
    LaunchedEffect(query.value, kinds, loaded) {
        // A blank query, spaces included, clears the results without searching. Kinds turned off
        // in settings are dropped from what the search returns.
        results.value = if (query.value.isBlank()) emptyList()
            else (withContext(Dispatchers.IO, SearchOfflineCall(vm, query)) as List<GeocodingResult>).filter { it.type in kinds }
    }
    LaunchedEffect(selfPt, kinds, loaded) {
        // With no position the nearby lists keep their last values, but the list builder hides
        // them while selfPt is null.
        if (selfPt == null) return@LaunchedEffect
        // The kinds are looked up one after another. A disabled kind is emptied rather than left
        // with stale places. Any change of selfPt, kinds or loaded cancels these lookups and
        // starts them over.
        fuel.value = if (EntryType.FUEL in kinds) withContext(Dispatchers.IO, NearbyFuelCall(vm, selfPt)) as List<GeocodingResult> else emptyList()
        food.value = if (EntryType.FOOD in kinds) withContext(Dispatchers.IO, NearbyFoodCall(vm, selfPt)) as List<GeocodingResult> else emptyList()
        accommodation.value = if (EntryType.ACCOMMODATION in kinds)
            withContext(Dispatchers.IO, NearbyAccommodationCall(vm, selfPt)) as List<GeocodingResult> else emptyList()
    }

    Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        OutlinedTextField(
            value = query.value,
            onValueChange = ValueChangeHandler(16, query) as (String) -> Unit,
            modifier = Modifier.fillMaxWidth(),
            placeholder = ComposableSingletonsSearchScreen.searchPlaceholder,
            leadingIcon = ComposableSingletonsSearchScreen.searchIcon,
            trailingIcon = { ClearQueryIcon(query)() },
            singleLine = true,
        )
        // Only a warning: the field stays usable, and a query then finds nothing.
        if (!loaded) {
            Text(
                "No offline map region is loaded. Download one in Settings > Maps & Routing to search.",
                Modifier.padding(vertical = 12.dp),
                MaterialTheme.colorScheme.error,
            )
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            content = SearchContentFunction(selfPt, query, favourites, onSelect, recents, scope, vm, results, fuel, food, accommodation)
                as LazyListScope.() -> Unit,
        )
    }
}

/**
 * The list under the query field: the results of the query, or, while it is empty, the
 * favourites, the recents and the nearby places of each kind under their headers.
 */
fun populateResultsList(
    selfPt: GeoPoint?,
    query: MutableState<String>,
    favourites: State<List<FavouritePlace>>,
    onSelect: (GeocodingResult) -> Unit,
    recents: State<List<FavouritePlace>>,
    scope: CoroutineScope,
    vm: AeryxViewModel,
    results: MutableState<List<GeocodingResult>>,
    fuel: MutableState<List<GeocodingResult>>,
    food: MutableState<List<GeocodingResult>>,
    accommodation: MutableState<List<GeocodingResult>>,
    list: LazyListScope,
): Any? {
    with(list) {
        // A non-blank query shows only its results. If there are none, the list stays empty with
        // no hint.
        if (query.value.isNotBlank()) {
            val found = results.value
            items(found.size) { FavouriteResultItem(found, selfPt, onSelect, scope, vm, favourites)(this, it) }
            return Unit
        }
        if (favourites.value.isNotEmpty()) {
            item(content = ComposableSingletonsSearchScreen.favouritesHeader)
            // All favourites share a single list item.
            item { FavouriteRowContent(favourites, onSelect)(this) }
        }
        val recent = recents.value
        if (recent.isNotEmpty()) {
            item(content = ComposableSingletonsSearchScreen.recentHeader)
            @Suppress("UNCHECKED_CAST")
            itemsIndexed(recent, FavouritePlaceSearchLambda() as (Int, FavouritePlace) -> Any) { index, _ ->
                IndexedFavouriteItem(recent, selfPt, onSelect, scope, vm, favourites)(this, index)
            }
        }
        // Nearby places need a position; each kind has its own header and rows.
        if (selfPt != null) {
            val fuelPlaces = fuel.value
            if (fuelPlaces.isNotEmpty()) {
                item(content = ComposableSingletonsSearchScreen.fuelHeader)
                items(fuelPlaces.size) { FuelResultItem(fuelPlaces, selfPt, onSelect, scope, vm, favourites)(this, it) }
            }
            val foodPlaces = food.value
            if (foodPlaces.isNotEmpty()) {
                item(content = ComposableSingletonsSearchScreen.foodHeader)
                items(foodPlaces.size) { FoodResultItem(foodPlaces, selfPt, onSelect, scope, vm, favourites)(this, it) }
            }
            val stays = accommodation.value
            if (stays.isNotEmpty()) {
                item(content = ComposableSingletonsSearchScreen.accommodationHeader)
                items(stays.size) { AccommodationResultItem(stays, selfPt, onSelect, scope, vm, favourites)(this, it) }
            }
        }
        // The hint appears only when every list is empty, the nearby ones included.
        if (listOf(favourites.value, recent, fuel.value, food.value, accommodation.value).all { it.isEmpty() }) {
            item(content = ComposableSingletonsSearchScreen.startSearchHint)
        }
    }
    // Always Unit. The Any? return type is kept for the callers that invoke this through a
    // function type.
    return Unit
}

/**
 * One place: its name, detail and distance from [selfPt]; tapping it picks it, the star toggles it
 * as a favourite, and [onRemove], where given, shows a button that removes it from its list.
 */
@Composable
internal fun ResultRow(
    result: GeocodingResult,
    selfPt: GeoPoint?,
    onSelect: (GeocodingResult) -> Unit,
    isFavourite: Boolean,
    onToggleFavourite: () -> Unit,
    onRemove: (() -> Unit)? = null,
) {
    // Under 1000 m whole metres, otherwise one decimal of km, as the distress list shows distances.
    val distance = selfPt?.distanceTo(result.coordinate)?.let { if (it < 1000) "${it.toInt()} m" else "%.1f km".format(it / 1000) }
    // Keyed on onSelect and result, so the click lambda is rebuilt only when either changes.
    @Suppress("UNCHECKED_CAST")
    val onClick = remember(onSelect, result) { GeocodingResultSupplier(onSelect, result, 0) as () -> Unit }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f takes the remaining width, which keeps the buttons at the row's end.
        Column(Modifier.weight(1f)) {
            Text(result.name, style = MaterialTheme.typography.bodyLarge)
            // An empty detail is dropped, so no separator leads the line. For example, 1234.0 m
            // gives "1.2 km" and 999.9 m gives "999 m", because toInt truncates. The km format
            // uses the default locale's decimal mark.
            Text(
                listOfNotNull(result.detail.ifEmpty { null }, distance).joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        IconButton(onClick = onToggleFavourite) { FavouriteIconContent(isFavourite)() }
        // The remove button appears only when onRemove is given.
        if (onRemove != null) IconButton(onClick = onRemove, content = ComposableSingletonsSearchScreen.clearIcon)
    }
}

@Composable
internal fun CategoryHeader(title: String) {
    Text(
        title,
        Modifier.padding(top = 16.dp, bottom = 4.dp),
        MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.titleSmall,
    )
}

/** A favourite in the favourites row; tapping it picks the place. */
@Composable
internal fun FavouriteChip(place: FavouritePlace, onClick: () -> Unit) {
    // The star is decorative, since the chip's label already names the place, so it has no
    // description.
    AssistChip(onClick = onClick, label = { Text(place.name) }, leadingIcon = { Icon(Icons.Filled.Star, null) })
}

/** Adds [result] to the favourites, or removes it when it is one already. */
internal fun toggleFavourite(scope: CoroutineScope, vm: AeryxViewModel, result: GeocodingResult) {
    // Runs in the caller's scope and is cancelled with it. The favourites collector picks up the
    // change.
    scope.launch { vm.settings.toggleFavourite(result) }
}

// Targets of the Java parts (ModalInputHandler, ScreenComposableSwitch, SearchSettingsComposable
// recompose the screen, a chip and a header with these; n is the changed flags they carry).

@Composable
fun showSearchScreen(vm: AeryxViewModel, near: Location?, onSelect: (GeocodingResult) -> Unit, n: Int): Any? =
    SearchScreen(vm, near, onSelect)

/**
 * n goes unused, and the call always yields Unit.
 */
@Composable
fun favouriteChipItem(place: FavouritePlace, onClick: () -> Unit, n: Int): Any? = FavouriteChip(place, onClick)

@Composable
fun categoryHeaderItem(text: String, n: Int): Any? = CategoryHeader(text)

/**
 * The list key is the place id, and LazyColumn rejects duplicate keys, so ids must be unique
 * within a list.
 */
fun favouriteItemKey(index: Int, place: FavouritePlace): Any = place.id

fun setQueryText(query: MutableState<String>, text: String): Any? {
    query.value = text
    return Unit
}

/**
 * Identical to notifyResultSelected, and both only forward to onSelect.
 */
fun notifyResultChosen(onSelect: (GeocodingResult) -> Unit, result: GeocodingResult): Any? = onSelect(result)

fun notifyResultSelected(onSelect: (GeocodingResult) -> Unit, result: GeocodingResult): Any? = onSelect(result)

object SearchScreenCallbacks {
    @JvmStatic fun clearQuery(query: MutableState<String>): Any? {
        // An empty query hides the results and brings back the favourites, recents and nearby
        // lists.
        query.value = ""
        return Unit
    }

    @JvmStatic fun placeKey(place: FavouritePlace): Any = place.id
}
