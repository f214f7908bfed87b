/*
 * Click callback that selects a conversation by passing its id to onSelectConversation.
 */
package au.net.solraro.aeryx.ui

internal class SelectConversationAction(
    private val onSelectConversation: (UInt) -> Unit,
    private val convo: ConversationSummary,
) : () -> Unit {
    override fun invoke() { onSelectConversation(convo.id) }
}
