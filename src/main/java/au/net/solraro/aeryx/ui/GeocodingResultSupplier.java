/*
 * Binds a geocoding result and a callback so that either the chosen or the selected notification
 * can run later without arguments. kind picks which of the two runs.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.routing.GeocodingResult;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class GeocodingResultSupplier implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final GeocodingResult result;

    public GeocodingResultSupplier(Function1 function1, GeocodingResult geocodingResult, int kind) {
        this.kind = kind;
        this.callback = function1;
        this.result = geocodingResult;
    }

    @Override
    public final Object invoke() {
        // Kind 0 reports the result as chosen; every other value reports it as selected.
        switch (this.kind) {
            case 0:
                return SearchScreenKt.notifyResultChosen(this.callback, this.result);
            default:
                return SearchScreenKt.notifyResultSelected(this.callback, this.result);
        }
    }
}
