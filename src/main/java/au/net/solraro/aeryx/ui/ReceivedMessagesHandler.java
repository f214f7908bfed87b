package au.net.solraro.aeryx.ui;

import java.util.List;

import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function1;

/**
 * One-argument callback that builds a conversation's message items from its captured values and the list
 * scope it is invoked with.
 */
public final class ReceivedMessagesHandler implements Function1 {

    /**
     * This callback has no kind; every call goes to the single message-items builder.
     */
    public final List messages;
    public final int selfID;
    /**
     * The constructor takes MutableState values but stores them in State fields.
     */
    public final State displayNames;
    public final State moduleNames;
    public final MutableState pendingDeleteMessage;

    public ReceivedMessagesHandler(List messages, int selfID, MutableState displayNames,
            MutableState moduleNames, MutableState pendingDeleteMessage) {
        this.messages = messages;
        this.selfID = selfID;
        this.displayNames = displayNames;
        this.moduleNames = moduleNames;
        this.pendingDeleteMessage = pendingDeleteMessage;
    }

    /**
     * The scope must be a LazyListScope, or the cast throws.
     */
    @Override
    public final Object invoke(Object scope) {
        return MessagesScreenKt.buildMessageItems(messages, selfID, displayNames, moduleNames,
                pendingDeleteMessage, (LazyListScope) scope);
    }
}
