/*
 * Adapts SearchScreenKt.favouriteItemKey to a two-argument function by casting its arguments to an
 * Integer index and a FavouritePlace.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.FavouritePlace;

import kotlin.jvm.functions.Function2;

public final class FavouritePlaceSearchLambda implements Function2 {
    @Override
    public final Object invoke(Object indexArg, Object placeArg) {
        return SearchScreenKt.favouriteItemKey((Integer) indexArg, (FavouritePlace) placeArg);
    }
}
