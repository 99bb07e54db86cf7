/*
 * Extension functions turn model values into display strings: member initials, labels for training
 * types and merch line item kinds, whole-minute duration labels, and day-month or 24-hour time
 * labels for schedule timestamps. The two schedule formatters are shared file-level instances, and
 * a null timestamp yields the caller's fallback, an em dash by default.
 */
package com.prilatix.bjjcoach.data.model

import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Initials from the first and last word of the member's name, or "?" when there is none. */
fun Member.initials(): String {
    // Splitting on runs of whitespace and dropping blanks turns "  ana  de souza " into [ana, de,
    // souza], giving "AS"; a blank name leaves an empty list and so "?".
    val parts = name.trim().split(Regex("\\s+")).filter { it.isNotBlank() }
    return when (parts.size) {
        0 -> "?"
        1 -> parts[0].first().uppercaseChar().toString()
        else -> "${parts.first().first().uppercaseChar()}${parts.last().first().uppercaseChar()}"
    }
}

fun TrainingType.displayLabel(): String =
    when (this) {
        TrainingType.Technique -> "Technique"
        TrainingType.Sparring -> "Sparring"
        TrainingType.Conditioning -> "Conditioning"
        TrainingType.Drilling -> "Drilling"
        TrainingType.OpenMat -> "Open Mat"
        TrainingType.CompetitionPrep -> "Competition Prep"
        TrainingType.Private -> "Private"
        TrainingType.Unknown -> "Unknown"
    }

/**
 * toMinutes truncates, so a 90-second duration shows as "1 min".
 */
fun Duration.formatMinutesLabel(): String = "${toMinutes()} min"

private val scheduleDateFormatter = DateTimeFormatter.ofPattern("d MMM")
private val scheduleTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

fun LocalDateTime?.formatScheduleDateLabel(fallback: String = "\u2014"): String {
    return this?.toLocalDate()?.format(scheduleDateFormatter) ?: fallback
}

fun LocalDateTime?.formatScheduleTimeLabel(fallback: String = "\u2014"): String {
    return this?.toLocalTime()?.format(scheduleTimeFormatter) ?: fallback
}

fun MerchLineItemKind.displayLabel(): String =
    when (this) {
        MerchLineItemKind.Sale -> "Sale"
        MerchLineItemKind.Restock -> "Restock"
        MerchLineItemKind.Unknown -> "Other"
    }
