/*
 * Captures the search screen's position, state holders, view model, scope and result callback so
 * the results list can be built later from a LazyListScope. invoke adds only that scope as the
 * last argument and forwards all eleven captured values in field order to populateResultsList.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.GeoPoint;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

public final class SearchContentFunction implements Function1 {
    public final GeoPoint currentPosition;
    public final MutableState destinationState;
    public final State regionsState;
    public final Function1 onResultChosen;
    /**
     * Like regionsState, this is stored as a read-only State even though the constructor receives
     * a MutableState, so this class can only read it.
     */
    public final State peerSourcesState;
    public final CoroutineScope renderer;
    public final AeryxViewModel viewModel;
    public final MutableState queryState;
    public final MutableState resultsState;
    public final MutableState searchingState;
    public final MutableState dialogState;

    /**
     * Parameter order matches the order invoke passes the fields on. Swapping two MutableState
     * arguments here compiles but feeds the wrong state to the list builder.
     */
    public SearchContentFunction(GeoPoint currentPosition, MutableState destinationState, MutableState regionsState, Function1 onResultChosen, MutableState peerSourcesState, CoroutineScope renderer, AeryxViewModel viewModel, MutableState queryState, MutableState resultsState, MutableState searchingState, MutableState dialogState) {
        this.currentPosition = currentPosition;
        this.destinationState = destinationState;
        this.regionsState = regionsState;
        this.onResultChosen = onResultChosen;
        this.peerSourcesState = peerSourcesState;
        this.renderer = renderer;
        this.viewModel = viewModel;
        this.queryState = queryState;
        this.resultsState = resultsState;
        this.searchingState = searchingState;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke(Object scopeArg) {
        // The argument must be a LazyListScope, because it is cast unchecked.
        return SearchScreenKt.populateResultsList(this.currentPosition, this.destinationState, this.regionsState, this.onResultChosen, this.peerSourcesState, this.renderer, this.viewModel, this.queryState, this.resultsState, this.searchingState, this.dialogState, (LazyListScope) scopeArg);
    }
}
