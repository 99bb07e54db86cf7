package com.prilatix.bjjcoach.stubs

// Stand-in backend routes for the coach's own data (tests and local runs only): members,
// groups (those created and the members' group names), transactions, training sessions and planner
// events. JSON keys are the app's DTO property names; rows are kept as JSON objects.

import com.prilatix.bjjcoach.stubs.BackendStandIn.Call
import com.prilatix.bjjcoach.stubs.BackendStandIn.CoachData
import com.prilatix.bjjcoach.stubs.BackendStandIn.HttpError
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDate
import java.util.UUID

/** A stored collection served as list/create/get/update/delete under [path]. */
internal class Resource(
    val path: String,
    /** Keys a created row must have as non-blank strings. */
    val required: List<String>,
    /** Values a created row takes when the body leaves them out. */
    val defaults: Map<String, JsonElement>,
    /** The key startDate/endDate filter on (its first 10 characters, yyyy-MM-dd). */
    val dateKey: String? = null,
    val order: Comparator<JsonObject>,
    /** Fills fields the server derives, at write and read time. */
    val view: CoachData.(JsonObject) -> JsonObject = { it },
)

private val SERVER_KEYS = setOf("id", "coachId", "createdAt", "updatedAt")

private fun byKey(key: String) = compareBy<JsonObject> { it.str(key)?.lowercase().orEmpty() }

internal fun BackendStandIn.dataRoutes() {
    crud(Resource("/members", listOf("name"), mapOf("isActive" to JsonPrimitive(true)), order = byKey("name")))
    route("GET", "/groups") { page(groups(coach, query["includeMembers"] == "true")) }
    route("POST", "/groups") {
        val name = body.str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "name is required")
        coach.table(GROUPS)[name] = obj("description" to (body["description"] ?: JsonNull))
        status = 201
        single(groups(coach, false).first { it.str("name") == name })
    }
    crud(
        Resource(
            "/transactions", emptyList(),
            mapOf("currency" to JsonPrimitive("EUR"), "isRecurring" to JsonPrimitive(false), "amount" to JsonPrimitive(0.0)),
            dateKey = "date", order = byKey("date").thenBy { it.str("createdAt") }.reversed(),
            view = { row -> withMemberName(row) },
        )
    )
    crud(
        Resource(
            "/sessions", listOf("title"),
            mapOf("completed" to JsonPrimitive(false), "cancelled" to JsonPrimitive(false)),
            dateKey = "date", order = byKey("date"),
        )
    )
    val events = Resource(
        "/events", listOf("name"),
        mapOf("allDay" to JsonPrimitive(false), "status" to JsonPrimitive("scheduled"), "location" to JsonPrimitive("")),
        dateKey = "date", order = byKey("date").then(byKey("startTime")),
    )
    // Before /events/{id}, which would take "upcoming" for an id.
    route("GET", "/events/upcoming") {
        val today = LocalDate.now().toString()
        page(coach.table("/events").values.filter { (it.str("date")?.take(10) ?: "") >= today }.sortedWith(events.order))
    }
    crud(events)
}

/** The list envelope: {"data": [...], "total", "limit", "offset"}; limit and offset from the query. */
internal fun Call.page(rows: List<JsonObject>): JsonObject {
    val limit = intQuery("limit") ?: 100
    val offset = intQuery("offset") ?: 0
    return obj(
        "data" to JsonArray(rows.drop(offset).take(limit)),
        "total" to JsonPrimitive(rows.size),
        "limit" to JsonPrimitive(limit),
        "offset" to JsonPrimitive(offset),
    )
}

private fun Call.intQuery(name: String): Int? = query[name]?.let {
    it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: throw HttpError(400, "$name must be a whole number ≥ 0")
}

private fun Call.dateQuery(name: String): String? = query[name]?.let {
    runCatching { LocalDate.parse(it).toString() }.getOrElse { _ -> throw HttpError(400, "$name must be yyyy-MM-dd") }
}

internal fun single(row: JsonObject) = obj("data" to row)

internal fun deleted(id: String) = obj("data" to obj("id" to JsonPrimitive(id), "deleted" to JsonPrimitive(true)))

internal fun BackendStandIn.crud(r: Resource) {
    fun Call.rows() = coach.table(r.path)
    fun Call.row(): JsonObject = rows()[params.getValue("id")] ?: throw HttpError(404, "No such item: ${params["id"]}")
    fun checkRequired(row: JsonObject) = r.required.forEach {
        if (row.str(it).isNullOrBlank()) throw HttpError(400, "$it is required")
    }

    route("GET", r.path) {
        val start = dateQuery("startDate")
        val end = dateQuery("endDate")
        val rows = rows().values.filter { row ->
            if (r.dateKey == null || (start == null && end == null)) return@filter true
            val date = row.str(r.dateKey)?.take(10) ?: return@filter false
            (start == null || date >= start) && (end == null || date <= end)
        }
        page(rows.map { coach.(r.view)(it) }.sortedWith(r.order))
    }
    route("GET", "${r.path}/{id}") { single(coach.(r.view)(row())) }
    route("POST", r.path) {
        val now = JsonPrimitive(nowIso())
        val id = UUID.randomUUID().toString()
        val row = r.defaults + body.filterKeys { it !in SERVER_KEYS } + mapOf(
            "id" to JsonPrimitive(id), "coachId" to JsonPrimitive(coach.id), "createdAt" to now, "updatedAt" to now,
        )
        val created = coach.(r.view)(JsonObject(row)).also(::checkRequired)
        rows()[id] = created
        status = 201
        single(created)
    }
    route("PUT", "${r.path}/{id}") {
        val old = row()
        val merged = coach.(r.view)(JsonObject(old + body.filterKeys { it !in SERVER_KEYS } + ("updatedAt" to JsonPrimitive(nowIso()))))
        checkRequired(merged)
        rows()[old.str("id")!!] = merged
        single(merged)
    }
    route("DELETE", "${r.path}/{id}") {
        val id = row().str("id")!!
        rows().remove(id)
        deleted(id)
    }
}

/** memberName follows the member while it exists; a deleted member's name stays as last stored. */
private fun CoachData.withMemberName(row: JsonObject): JsonObject {
    val memberId = row.str("memberId") ?: return JsonObject(row - "memberName")
    val member = table("/members")[memberId] ?: return row
    return JsonObject(row + ("memberName" to (member["name"] ?: JsonNull)))
}

/** Created groups (by name: their descriptions). */
private const val GROUPS = "/groups"

/**
 * Groups are the created ones and the distinct group names of the members, each with its members
 * (by name); a created group that no member names has none.
 */
private fun groups(coach: CoachData, includeMembers: Boolean): List<JsonObject> {
    val members = coach.table("/members").values.sortedWith(byKey("name"))
    val byGroup = LinkedHashMap<String, MutableList<JsonObject>>()
    coach.table(GROUPS).keys.forEach { byGroup[it] = mutableListOf() }
    for (member in members) {
        (member["groups"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.content?.trim() }
            .filter { it.isNotEmpty() }.distinct()
            .forEach { byGroup.getOrPut(it) { mutableListOf() } += member }
    }
    val groups = byGroup.entries.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.key }).map { (name, list) ->
        val (id, createdAt) = coach.groupIds.getOrPut(name) { UUID.randomUUID().toString() to nowIso() }
        val fields = mutableMapOf<String, JsonElement>(
            "id" to JsonPrimitive(id),
            "name" to JsonPrimitive(name),
            "description" to (coach.table(GROUPS)[name]?.get("description") ?: JsonNull),
            "memberCount" to JsonPrimitive(list.size),
            "createdAt" to JsonPrimitive(createdAt),
            "updatedAt" to JsonPrimitive((list.mapNotNull { it.str("updatedAt") } + createdAt).max()),
        )
        if (includeMembers) {
            fields["members"] = JsonArray(list.map { m -> obj("id" to m["id"]!!, "name" to m["name"]!!, "belt" to (m["belt"] ?: JsonNull)) })
        }
        JsonObject(fields)
    }
    return groups
}
