package com.prilatix.bjjcoach.managers

/** An app language: BCP-47 code (persisted and applied as the locale) and its label. */
enum class AppLanguage(val code: String, val displayName: String) {
    ENGLISH("en", "English"),
    PORTUGUESE("pt", "Português");

    companion object {
        /** Null or an unknown code gives null. */
        fun fromCode(code: String?): AppLanguage? = entries.firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
}
