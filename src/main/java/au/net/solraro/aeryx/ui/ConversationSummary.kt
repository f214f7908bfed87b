package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.ChatMessage

/** Summary of one conversation. */
data class ConversationSummary(
    val id: UInt,
    val name: String,
    val lastMessage: ChatMessage?,
    val unread: Int,
)
