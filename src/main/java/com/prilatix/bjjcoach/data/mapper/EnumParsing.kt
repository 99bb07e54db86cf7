package com.prilatix.bjjcoach.data.mapper

// Exact name match first, then a case-insensitive lookup.
internal inline fun <reified T : Enum<T>> enumValueOfOrNull(raw: String?): T? {
    // Null, empty or whitespace-only input returns null before any lookup.
    val value = raw?.takeIf { it.isNotBlank() } ?: return null
    return runCatching { enumValueOf<T>(value) }.getOrNull()
        ?: enumValues<T>().firstOrNull { it.name.equals(value, ignoreCase = true) }
}
