/*
 * Lists the planner event categories, each with a human-readable label.
 */
package com.prilatix.bjjcoach.data.model

enum class PlannerEventKind(val displayLabel: String) {
    Seminar("Seminar"),
    Competition("Competition"),
    BeltCeremony("Belt Ceremony"),
    Other("Other"),
}
