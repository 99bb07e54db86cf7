package com.prilatix.bjjcoach.data.model.ai

/** What the coach tells the assistant to keep in mind; sent with every message. */
data class AiSettings(
    val context: String = "",
    val addressPreference: String = "",
    val prominentInfo: String = "",
    val gymReportingNeeds: String = "",
)
