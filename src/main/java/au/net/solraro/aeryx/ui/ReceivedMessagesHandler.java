package au.net.solraro.aeryx.ui;

import i0.n2_2;

import java.util.List;

/**
 * One-argument callback that builds a conversation's message items from its captured values and the list
 * scope it is invoked with.
 */
public final class ReceivedMessagesHandler implements k8.Function1 {

    /**
     * This callback has no kind; every call goes to the single message-items builder.
     */
    public final List messages;
    public final int trackImpression;
    /**
     * The constructor takes i0.b1_2 values but stores them in n2_2 fields.
     */
    public final n2_2 count;
    public final n2_2 resolveName;
    public final i0.b1_2 index;

    public ReceivedMessagesHandler(List messages, int trackImpression, i0.b1_2 count,
            i0.b1_2 resolveName, i0.b1_2 index) {
        this.messages = messages;
        this.trackImpression = trackImpression;
        this.count = count;
        this.resolveName = resolveName;
        this.index = index;
    }

    /**
     * The scope must be an s.r_2, or the cast throws.
     */
    @Override
    public final Object invoke(Object scope) {
        return MessagesScreenKt.buildMessageItems(messages, trackImpression, count, resolveName,
                index, (s.r_2) scope);
    }
}
