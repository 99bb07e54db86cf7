package com.prilatix.bjjcoach.managers

/** The theme choice; rawValue is both persisted and shown as the option's label. */
enum class AppTheme(val rawValue: String) {
    System("System"),
    Light("Light"),
    Dark("Dark");

    companion object {
        /** Null or an unknown value gives null. */
        fun fromRaw(raw: String?): AppTheme? = entries.firstOrNull { it.rawValue == raw }
    }
}
