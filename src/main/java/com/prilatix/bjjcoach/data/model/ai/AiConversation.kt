package com.prilatix.bjjcoach.data.model.ai

import java.time.Instant

/** A past chat with the assistant, as listed in the history. */
data class AiConversation(
    val id: String,
    val title: String? = null,
    val lastMessage: String? = null,
    val updatedAt: Instant? = null,
)
