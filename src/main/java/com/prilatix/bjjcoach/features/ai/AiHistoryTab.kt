package com.prilatix.bjjcoach.features.ai

/** The two lists of the AI history screen. */
enum class AiHistoryTab(val label: String) { Chats("Chats"), Actions("Actions") }
