package com.prilatix.bjjcoach.data.dto

import com.prilatix.bjjcoach.data.model.ai.AiTableAttachment
import kotlinx.serialization.Serializable

// Wire shapes of the AI endpoints (/ai/...). Timestamps are ISO-8601 text.

/** POST /ai/chat: one message (text and/or a photo) with the coach's AI settings. */
@Serializable
data class AiChatRequestDto(
    val conversationId: String? = null,
    val message: String,
    val image: AiMediaDto? = null,
    val settings: AiSettingsDto,
    val timezone: String,
    val locale: String,
)

/** A photo or a voice note, base64-encoded. */
@Serializable
data class AiMediaDto(val mimeType: String, val data: String)

@Serializable
data class AiSettingsDto(
    val context: String = "",
    val addressPreference: String = "",
    val prominentInfo: String = "",
    val gymReportingNeeds: String = "",
)

@Serializable
data class AiChatReplyDto(
    val conversationId: String,
    val title: String? = null,
    val message: AiMessageDto,
    val actions: List<AiActionResultDto> = emptyList(),
)

@Serializable
data class AiMessageDto(
    val id: String,
    val role: String,
    val text: String = "",
    val createdAt: String? = null,
    val tables: List<AiTableAttachment> = emptyList(),
)

/** An action as a chat reply names it. */
@Serializable
data class AiActionResultDto(
    val id: String,
    val title: String = "",
    val subtitle: String? = null,
    val canUndo: Boolean = false,
    val kind: String? = null,
)

@Serializable
data class AiConversationDto(
    val id: String,
    val title: String? = null,
    val lastMessage: String? = null,
    val updatedAt: String? = null,
)

/** An action as the action history lists it. */
@Serializable
data class AiActionDto(
    val id: String,
    val conversationId: String? = null,
    val kind: String? = null,
    val redactedUserText: String = "",
    val assistantText: String? = null,
    val createdAt: String? = null,
    val canUndo: Boolean = false,
    val undoneAt: String? = null,
)

@Serializable
data class AiTranscriptionDto(val text: String = "")
