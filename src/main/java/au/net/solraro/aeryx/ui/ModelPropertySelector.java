/*
 * Supplies one-argument functions that capture no values; the only field is kind. invoke casts its
 * argument to the type that kind expects and returns whatever the chosen screen helper returns.
 * Kinds 0, 1 and the default branch call key helpers for summaries, places and messages. Kinds 7
 * and 8 convert a GeoPoint, and kinds 2 to 6 take a String or a DistressSignal.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.ChatMessage;
import au.net.solraro.aeryx.model.DistressSignal;
import au.net.solraro.aeryx.model.FavouritePlace;
import au.net.solraro.aeryx.model.GeoPoint;

import kotlin.jvm.functions.Function1;

/**
 * One-argument function that hands its argument to the screen helper chosen by {@link #kind}.
 */
public final class ModelPropertySelector implements Function1 {

    /**
     * Since nothing else is captured, any two instances with the same kind behave identically.
     */
    public final int kind;

    public ModelPropertySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                return MessagesScreenKt.summaryKey((ConversationSummary) argument);
            case 1:
                return SearchScreenCallbacks.placeKey((FavouritePlace) argument);
            case 2:
                return GroupPickerRowCallbacks.ignoreText((String) argument);
            case 3:
                return IconPickerRowCallbacks.ignoreText((String) argument);
            case 4:
                return ConnectedModuleScreenCallbacks.ignoreChange((String) argument);
            case 5:
                return MapsAndRoutingScreenCallbacks.followLabelChanged((String) argument);
            case 6:
                return DistressScreenKt.ignoreSignal((DistressSignal) argument);
            case 7:
                return MapScreenKt.toLatLng((GeoPoint) argument);
            case 8:
                return MapScreenKt.toGeoJsonCoordinate((GeoPoint) argument);
            // Kind 9 and any other value outside 0 to 8 reach here and must receive a ChatMessage.
            default:
                return MessagesScreenKt.messageKey((ChatMessage) argument);
        }
    }
}
