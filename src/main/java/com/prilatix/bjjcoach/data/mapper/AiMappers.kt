package com.prilatix.bjjcoach.data.mapper

import com.prilatix.bjjcoach.data.dto.AiActionDto
import com.prilatix.bjjcoach.data.dto.AiActionResultDto
import com.prilatix.bjjcoach.data.dto.AiChatReplyDto
import com.prilatix.bjjcoach.data.dto.AiConversationDto
import com.prilatix.bjjcoach.data.dto.AiMessageDto
import com.prilatix.bjjcoach.data.dto.AiSettingsDto
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.model.ai.AiAction
import com.prilatix.bjjcoach.data.model.ai.AiActionToastData
import com.prilatix.bjjcoach.data.model.ai.AiChatMessage
import com.prilatix.bjjcoach.data.model.ai.AiChatReply
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.data.model.ai.AiMessageRole
import com.prilatix.bjjcoach.data.model.ai.AiSettings

/** Any role other than "user" is the assistant's. */
internal fun AiMessageDto.toDomain(): AiChatMessage = AiChatMessage(
    id = id,
    role = if (role.equals("user", ignoreCase = true)) AiMessageRole.User else AiMessageRole.Assistant,
    text = text,
    createdAt = createdAt.toInstantOrNull(),
    tables = tables,
)

internal fun AiChatReplyDto.toDomain(): AiChatReply = AiChatReply(
    conversationId = conversationId,
    title = title,
    message = message.toDomain(),
    actions = actions.map { it.toDomain() },
)

/**
 * The DTO's id is carried as actionId; title is empty when the reply left it out.
 */
internal fun AiActionResultDto.toDomain(): AiActionToastData = AiActionToastData(
    actionId = id,
    title = title,
    subtitle = subtitle,
    canUndo = canUndo,
    kind = kind,
)

/** A blank title is no title, so the history shows "Untitled chat" instead of an empty heading. */
internal fun AiConversationDto.toDomain(): AiConversation = AiConversation(
    id = id,
    title = title?.takeIf { it.isNotBlank() },
    lastMessage = lastMessage,
    updatedAt = updatedAt.toInstantOrNull(),
)

/**
 * undoneAt stays null unless the server sent a readable time; conversationId and kind pass through
 * unchanged, null included.
 */
internal fun AiActionDto.toDomain(): AiAction = AiAction(
    id = id,
    redactedUserText = redactedUserText,
    assistantText = assistantText,
    createdAt = createdAt.toInstantOrNull(),
    canUndo = canUndo,
    undoneAt = undoneAt.toInstantOrNull(),
    conversationId = conversationId,
    kind = kind,
)

/**
 * Field for field, with no trimming or defaults added.
 */
internal fun AiSettings.toDto(): AiSettingsDto = AiSettingsDto(
    context = context,
    addressPreference = addressPreference,
    prominentInfo = prominentInfo,
    gymReportingNeeds = gymReportingNeeds,
)
