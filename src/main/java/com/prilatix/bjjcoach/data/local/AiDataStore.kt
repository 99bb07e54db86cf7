/*
 * Keeps the assistant's conversations in a private preferences file as JSON. The conversation list
 * lives in a StateFlow loaded at construction and rewritten on each change, while messages are
 * read from preferences on each call, keyed by conversation id. Both go through read and write,
 * which store lists through private Stored classes that turn Instants into ISO text.
 */
package com.prilatix.bjjcoach.data.local

import android.content.Context
import android.content.SharedPreferences
import com.prilatix.bjjcoach.data.dto.toInstantOrNull
import com.prilatix.bjjcoach.data.model.ai.AiChatMessage
import com.prilatix.bjjcoach.data.model.ai.AiConversation
import com.prilatix.bjjcoach.data.model.ai.AiMessageRole
import com.prilatix.bjjcoach.data.model.ai.AiTableAttachment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The assistant's conversations kept on the device: which one is open, the list the history
 * shows before the server answers, and each conversation's messages (text and tables, no photos).
 * Its own preferences file, as JSON. One instance per process.
 */
class AiDataStore internal constructor(private val prefs: SharedPreferences) {
    /**
     * ignoreUnknownKeys lets stored JSON with fields these classes lack still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Newest first. */
    private val _conversations = MutableStateFlow(read(KEY_CONVERSATIONS, StoredConversation.serializer()).map { it.toModel() })
    val conversations: StateFlow<List<AiConversation>> = _conversations.asStateFlow()

    /** The conversation the chat reopens with, or null for a new one. */
    val currentConversationId: String? get() = prefs.getString(KEY_CURRENT, null)

    fun setCurrentConversationId(id: String?) {
        prefs.edit().putString(KEY_CURRENT, id).apply()
    }

    fun replaceConversations(list: List<AiConversation>) {
        // Conversations without updatedAt sort last, because nulls compare lowest.
        val sorted = list.sortedByDescending { it.updatedAt }
        // The StateFlow is set before the write, so observers see the new list at once while apply
        // saves it in the background.
        _conversations.value = sorted
        write(KEY_CONVERSATIONS, StoredConversation.serializer(), sorted.map { StoredConversation(it) })
    }

    /** Adds or replaces the conversation with the same id. */
    fun upsertConversation(conversation: AiConversation) {
        // Example: with "a" and "b" stored, upserting a new "a" drops the old one, appends the new
        // one, and the sort places it by its updatedAt.
        replaceConversations(_conversations.value.filterNot { it.id == conversation.id } + conversation)
    }

    /**
     * An id with nothing stored, or unreadable JSON, gives an empty list.
     */
    fun messages(conversationId: String): List<AiChatMessage> =
        read(messagesKey(conversationId), StoredMessage.serializer()).map { it.toModel() }

    fun saveMessages(conversationId: String, messages: List<AiChatMessage>) {
        write(messagesKey(conversationId), StoredMessage.serializer(), messages.map { StoredMessage(it) })
    }

    /** Forgets every conversation (sign-out, deleted account), so the next coach starts empty. */
    fun clear() {
        // Clearing the whole file removes the current id and every per-conversation message key
        // together, since the file holds only this store's keys.
        prefs.edit().clear().apply()
        _conversations.value = emptyList()
    }

    private fun <T> read(key: String, item: KSerializer<T>): List<T> {
        val text = prefs.getString(key, null) ?: return emptyList()
        // Unreadable JSON gives an empty list instead of throwing; the next write for that key
        // replaces it.
        return runCatching { json.decodeFromString(ListSerializer(item), text) }.getOrDefault(emptyList())
    }

    private fun <T> write(key: String, item: KSerializer<T>, list: List<T>) {
        prefs.edit().putString(key, json.encodeToString(ListSerializer(item), list)).apply()
    }

    @Serializable
    private class StoredConversation(val id: String, val title: String?, val lastMessage: String?, val updatedAt: String?) {
        /**
         * Instants are stored as their ISO-8601 toString, which toInstantOrNull reads back.
         */
        constructor(c: AiConversation) : this(c.id, c.title, c.lastMessage, c.updatedAt?.toString())
        fun toModel() = AiConversation(id, title, lastMessage, updatedAt.toInstantOrNull())
    }

    @Serializable
    private class StoredMessage(
        val id: String,
        val role: AiMessageRole,
        val text: String,
        val createdAt: String?,
        val tables: List<AiTableAttachment>,
        val failed: Boolean,
    ) {
        constructor(m: AiChatMessage) : this(m.id, m.role, m.text, m.createdAt?.toString(), m.tables, m.failed)
        fun toModel() = AiChatMessage(id, role, text, createdAt.toInstantOrNull(), tables, failed = failed)
    }

    companion object {
        private const val PREFS_FILE = "prilatix_ai_store"
        private const val KEY_CURRENT = "ai_current_conversation_id"
        private const val KEY_CONVERSATIONS = "ai_conversations_json"
        /**
         * Each conversation has its own key, so saving one conversation rewrites only its
         * messages.
         */
        private fun messagesKey(conversationId: String) = "ai_messages_${conversationId}_json"

        @Volatile
        private var instance: AiDataStore? = null

        /**
         * Double-checked locking: the volatile read lets the usual path skip the lock, and the
         * second check inside it stops two threads from making two instances.
         */
        fun get(context: Context): AiDataStore =
            instance ?: synchronized(this) {
                instance ?: AiDataStore(
                    context.applicationContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE),
                ).also { instance = it }
            }
    }
}
