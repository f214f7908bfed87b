package au.net.solraro.aeryx.ui;

import android.location.Location;

import androidx.compose.runtime.Composer;
import kotlin.UInt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * subject and detail are typed Object and cast per kind: Location with Integer for 0, view model
 * with callback for 1, String with callback for 2, and view model with UInt for the rest.
 */
public final class MapMessagesComposable implements Function2 {
    public final int kind;
    public final Object subject;
    public final Object detail;
    public final int index;
    public final int flags;

    /**
     * Only Comparable is checked for detail here, yet kind 0 needs an Integer and higher kinds an
     * UInt, so a mismatched value fails only when invoke runs.
     */
    public MapMessagesComposable(Object subject, Comparable detail, int index, int flags, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.detail = detail;
        this.index = index;
        this.flags = flags;
    }

    public MapMessagesComposable(int index, int flags, AeryxViewModel aeryxViewModel, Function0 function0) {
        this.kind = 1;
        this.subject = aeryxViewModel;
        this.index = index;
        this.detail = function0;
        this.flags = flags;
    }

    public MapMessagesComposable(int index, String str, Function0 function0, int flags) {
        this.kind = 2;
        this.index = index;
        this.subject = str;
        this.detail = function0;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        int intValue = (Integer) changedArg;
        switch (this.kind) {
            case 0:
                return MapScreenKt.statsBarContent((Location) this.subject, (Integer) this.detail, this.index, this.flags, composer, intValue);
            case 1:
                AeryxViewModel aeryxViewModel = (AeryxViewModel) this.subject;
                return MessagesScreenKt.renderConversationDetail(aeryxViewModel, this.index, (Function0) this.detail, this.flags, composer, intValue);
            case 2:
                return MessagesScreenKt.renderRecipientChip(this.index, (String) this.subject, (Function0) this.detail, this.flags, composer, intValue);
            default:
                AeryxViewModel messagesViewModel = (AeryxViewModel) this.subject;
                return MessagesScreenKt.renderMessagesScreen(messagesViewModel, (UInt) this.detail, this.index, this.flags, composer, intValue);
        }
    }
}
