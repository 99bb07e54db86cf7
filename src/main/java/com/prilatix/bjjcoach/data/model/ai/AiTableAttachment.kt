package com.prilatix.bjjcoach.data.model.ai

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A table in an assistant reply. Cells are read from each row by the column keys. */
@Serializable
data class AiTableAttachment(
    val title: String = "",
    val columns: List<AiTableColumn> = emptyList(),
    val rows: List<Map<String, JsonElement>> = emptyList(),
    val footer: Map<String, JsonElement>? = null,
    /** True when the server sent only the first rows; totalCount is then the full count. */
    val truncated: Boolean = false,
    val totalCount: Int = rows.size,
)

@Serializable
data class AiTableColumn(val key: String, val label: String)
