package com.prilatix.bjjcoach.data.model.ai

import java.time.Instant

enum class AiMessageRole { User, Assistant }

/** One bubble of the chat. A user message whose send failed is marked [failed] until retried. */
data class AiChatMessage(
    val id: String,
    val role: AiMessageRole,
    val text: String,
    val createdAt: Instant? = null,
    val tables: List<AiTableAttachment> = emptyList(),
    val image: AiImageAttachment? = null,
    val failed: Boolean = false,
)

/** The assistant's answer to one message, with the actions it performed. */
data class AiChatReply(
    val conversationId: String,
    val title: String?,
    val message: AiChatMessage,
    val actions: List<AiActionToastData>,
)

/**
 * An action named by a reply, shown as a toast. [extraCount] is how many more actions the same
 * reply performed.
 */
data class AiActionToastData(
    val actionId: String,
    val title: String,
    val subtitle: String?,
    val canUndo: Boolean,
    val kind: String? = null,
    val extraCount: Int = 0,
)
