package com.prilatix.bjjcoach.data.model.ai

import java.time.Instant

/**
 * Something the assistant did to the coach's data (e.g. added a member). The user's words come
 * back redacted; an undoable action shows an Undo button until it is undone.
 */
data class AiAction(
    val id: String,
    val redactedUserText: String,
    val assistantText: String? = null,
    val createdAt: Instant? = null,
    val canUndo: Boolean = false,
    val undoneAt: Instant? = null,
    val conversationId: String? = null,
    /** What was changed, e.g. "member.create"; tells which screens to refresh. */
    val kind: String? = null,
)
