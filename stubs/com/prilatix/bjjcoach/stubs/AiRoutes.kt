/*
 * /ai/chat stores the user's message and then the assistant's reply in the coach's in-memory
 * tables, and it rewrites the conversation row so that its updatedAt matches the reply, which is
 * the value /ai/conversations sorts by. The title is kept from the conversation's first message.
 * An undo marks its action as no longer undoable and drops the member that action recorded. The
 * other routes only read these tables or decode the request.
 */
package com.prilatix.bjjcoach.stubs

// Stand-in backend routes for the AI assistant (tests and local runs only). There is no model:
// a reply is worked out from the message and the coach's data in the store. Asked about members,
// it answers with a table of them; "add member <name>" creates the member and records an
// undoable action, whose undo deletes the member again; any other message gets a reply naming
// what was asked (and the photo sent with it). A reply greets the coach by the address preference sent.
// A transcription is the received audio read as text when it is text, else a description of it.

import com.prilatix.bjjcoach.stubs.BackendStandIn.Call
import com.prilatix.bjjcoach.stubs.BackendStandIn.HttpError
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import java.util.Base64
import java.util.UUID

private const val CONVERSATIONS = "aiConversations"
private const val MESSAGES = "aiMessages"
private const val ACTIONS = "aiActions"
private const val MEMBERS = "/members"

/** Members shown in one table; more are counted as truncated. */
private const val TABLE_ROWS = 20

private val ADD_MEMBER = Regex("""^\s*add member\s+(.+?)[\s.!]*$""", RegexOption.IGNORE_CASE)

private class Answer(val text: String, val tables: List<JsonObject> = emptyList(), val actions: List<JsonObject> = emptyList())

internal fun BackendStandIn.aiRoutes() {
    route("POST", "/ai/chat") {
        val text = body.str("message").orEmpty().trim()
        val image = body["image"] as? JsonObject
        if (text.isEmpty() && image == null) throw HttpError(400, "message or image is required")
        val conversations = coach.table(CONVERSATIONS)
        val conversationId = body.str("conversationId")
            ?.also { if (it !in conversations) throw HttpError(404, "No such conversation: $it") }
            ?: UUID.randomUUID().toString()
        val title = conversations[conversationId]?.str("title") ?: text.take(40).ifEmpty { "Photo" }

        message(conversationId, "user", text, emptyList())
        val settings = body["settings"] as? JsonObject
        val address = settings?.str("addressPreference")?.trim().orEmpty()
        val answer = answer(conversationId, text, image)
        val replyText = if (address.isEmpty()) answer.text else "Hi $address! ${answer.text}"
        val reply = message(conversationId, "assistant", replyText, answer.tables)
        conversations[conversationId] = obj(
            "id" to JsonPrimitive(conversationId),
            "title" to JsonPrimitive(title),
            "lastMessage" to JsonPrimitive(replyText),
            "updatedAt" to reply["createdAt"]!!,
        )
        single(
            obj(
                "conversationId" to JsonPrimitive(conversationId),
                "title" to JsonPrimitive(title),
                "message" to reply,
                "actions" to JsonArray(answer.actions),
            )
        )
    }
    route("GET", "/ai/conversations") {
        page(coach.table(CONVERSATIONS).values.sortedByDescending { it.str("updatedAt") })
    }
    route("GET", "/ai/conversations/{id}/messages") {
        val id = params.getValue("id")
        if (id !in coach.table(CONVERSATIONS)) throw HttpError(404, "No such conversation: $id")
        page(coach.table(MESSAGES).values.filter { it.str("conversationId") == id })
    }
    route("GET", "/ai/actions") {
        page(coach.table(ACTIONS).values.sortedByDescending { it.str("createdAt") })
    }
    route("POST", "/ai/actions/{id}/undo") {
        val actions = coach.table(ACTIONS)
        val action = actions[params.getValue("id")] ?: throw HttpError(404, "No such action: ${params["id"]}")
        if (!(action["canUndo"] as JsonPrimitive).boolean) throw HttpError(409, "This action can no longer be undone")
        action.str("memberId")?.let { coach.table(MEMBERS).remove(it) }
        val undone = JsonObject(action + mapOf("canUndo" to JsonPrimitive(false), "undoneAt" to JsonPrimitive(nowIso())))
        actions[undone.str("id")!!] = undone
        single(undone)
    }
    route("POST", "/ai/transcribe") {
        val mimeType = body.str("mimeType") ?: "audio"
        val audio = runCatching { Base64.getDecoder().decode(body.str("data").orEmpty()) }
            .getOrElse { throw HttpError(400, "data must be base64") }
        if (audio.isEmpty()) throw HttpError(400, "data is empty")
        val asText = runCatching { audio.decodeToString(throwOnInvalidSequence = true) }.getOrNull()
            ?.takeIf { s -> s.isNotBlank() && s.all { !it.isISOControl() || it.isWhitespace() } }
        single(obj("text" to JsonPrimitive(asText?.trim() ?: "Voice note of ${audio.size} bytes ($mimeType)")))
    }
}

/** Stores one message of [conversationId] and returns it. */
private fun Call.message(conversationId: String, role: String, text: String, tables: List<JsonObject>): JsonObject {
    val id = UUID.randomUUID().toString()
    val row = obj(
        "id" to JsonPrimitive(id),
        "conversationId" to JsonPrimitive(conversationId),
        "role" to JsonPrimitive(role),
        "text" to JsonPrimitive(text),
        "createdAt" to JsonPrimitive(nowIso()),
        "tables" to JsonArray(tables),
    )
    coach.table(MESSAGES)[id] = row
    return row
}

private fun Call.answer(conversationId: String, text: String, image: JsonObject?): Answer {
    ADD_MEMBER.matchEntire(text)?.let { return addMember(conversationId, it.groupValues[1].trim()) }
    if (image != null) {
        val size = runCatching { Base64.getDecoder().decode(image.str("data").orEmpty()).size }.getOrDefault(0)
        val photo = "I received your photo (${image.str("mimeType") ?: "image"}, $size bytes)"
        return Answer(if (text.isEmpty()) "$photo." else "$photo with your question: \"$text\".")
    }
    if (text.contains("member", ignoreCase = true)) return membersTable()
    return Answer("You asked: \"$text\".")
}

private fun Call.membersTable(): Answer {
    val members = coach.table(MEMBERS).values.sortedBy { it.str("name")?.lowercase() }
    val rows = members.take(TABLE_ROWS).map { m ->
        obj(
            "name" to (m["name"] ?: JsonNull),
            "belt" to (m["belt"] ?: JsonNull),
            "status" to JsonPrimitive(if ((m["isActive"] as? JsonPrimitive)?.boolean != false) "Active" else "Inactive"),
        )
    }
    val table = obj(
        "title" to JsonPrimitive("Members"),
        "columns" to JsonArray(
            listOf("name" to "Name", "belt" to "Belt", "status" to "Status").map { (key, label) ->
                obj("key" to JsonPrimitive(key), "label" to JsonPrimitive(label))
            }
        ),
        "rows" to JsonArray(rows),
        "truncated" to JsonPrimitive(members.size > rows.size),
        "totalCount" to JsonPrimitive(members.size),
    )
    val count = if (members.size == 1) "1 member" else "${members.size} members"
    return Answer("You have $count.", tables = listOf(table))
}

/** Creates the member as POST /members would, and records the undoable action. */
private fun Call.addMember(conversationId: String, name: String): Answer {
    val now = JsonPrimitive(nowIso())
    val memberId = UUID.randomUUID().toString()
    coach.table(MEMBERS)[memberId] = obj(
        "id" to JsonPrimitive(memberId), "coachId" to JsonPrimitive(coach.id), "name" to JsonPrimitive(name),
        "isActive" to JsonPrimitive(true), "createdAt" to now, "updatedAt" to now,
    )
    val actionId = UUID.randomUUID().toString()
    val replyText = "I added $name as a member."
    coach.table(ACTIONS)[actionId] = obj(
        "id" to JsonPrimitive(actionId),
        "conversationId" to JsonPrimitive(conversationId),
        "kind" to JsonPrimitive("member.create"),
        "redactedUserText" to JsonPrimitive("Add member [NAME]"),
        "assistantText" to JsonPrimitive(replyText),
        "createdAt" to now,
        "canUndo" to JsonPrimitive(true),
        "undoneAt" to JsonNull,
        "memberId" to JsonPrimitive(memberId),
    )
    val result: Map<String, JsonElement> = mapOf(
        "id" to JsonPrimitive(actionId), "title" to JsonPrimitive("Member added"), "subtitle" to JsonPrimitive(name),
        "canUndo" to JsonPrimitive(true), "kind" to JsonPrimitive("member.create"),
    )
    return Answer(replyText, actions = listOf(JsonObject(result)))
}
