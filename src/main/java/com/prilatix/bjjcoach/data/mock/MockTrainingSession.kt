package com.prilatix.bjjcoach.data.mock

import java.time.LocalDateTime

/**
 * Класс для примера данных тренировок
 */
data class MockTrainingSession(
    val id: String,
    val title: String,
    val group: String,
    val date: LocalDateTime,
    val durationMinutes: Int,
    val trainingType: String,
    val attendeeFirstNames: List<String>,
    val gym: String? = null,
    val techniques: List<String> = emptyList(),
    val notes: String = "",
    val completed: Boolean = false // Значение по умолчанию - false (запланированная тренировка)
)
