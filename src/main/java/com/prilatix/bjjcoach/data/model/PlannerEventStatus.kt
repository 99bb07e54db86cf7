/*
 * Lists planner event lifecycle states, each paired with a display label.
 */
package com.prilatix.bjjcoach.data.model

enum class PlannerEventStatus(val displayLabel: String) {
    Scheduled("Scheduled"),
    Confirmed("Confirmed"),
    Cancelled("Cancelled"),
    Completed("Completed"),
}
