/*
 * Routes for the schedule root and for the session or event detail screens, each detail keyed by a
 * string id.
 */
package com.prilatix.bjjcoach.features.schedule

/**
 * Week-schedule navigation routes.
 */
sealed interface ScheduleDestination {
    data object Root : ScheduleDestination

    data class SessionDetail(val sessionId: String) : ScheduleDestination

    data class EventDetail(val eventId: String) : ScheduleDestination
}
