package com.prilatix.bjjcoach.features.schedule

import com.prilatix.bjjcoach.data.model.PlannerEvent

// Click handler for an event row: reports the clicked event's id.
internal class EventRowClick(
    private val onEventClick: (String) -> Unit,
    private val event: PlannerEvent,
) : () -> Unit {
    /**
     * Sends the id of the event captured at construction.
     */
    override operator fun invoke() = onEventClick(event.id)
}
